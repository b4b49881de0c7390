/*
 * One page of the emoticon keyboard: a seven-column grid whose last cell is a delete key. Clicks
 * become either a delete callback or an emoticon index offset by the page's start, so indices
 * count across all pages.
 */
package com.altaro.boss.views.emoticons;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.altaro.boss.R;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class EmoticonsPageGrid extends GridView implements AdapterView.OnItemClickListener {
	ArrayList<Integer> resIds = null;
	EmoticonsItemClickListener itemClickListener = null;
	EmoticonsGridAdapter adapter = null;
	
	int pageOffset = 0;
	
	public EmoticonsPageGrid(Context context, EmoticonsItemClickListener l) {
		super(context);
		setNumColumns(7);
		setHorizontalSpacing(AppUtils.dp2px(context, 8));
		itemClickListener = l;
		adapter = new EmoticonsGridAdapter(context);
		setSelector(getResources().getDrawable(R.color.boss_translucent));
		setOnItemClickListener(this);
	}
	
	/**
	 * The adapter keeps the same list it is given, so the delete key appended afterwards still
	 * appears as its last cell.
	 */
	public void setPage(int offset, ArrayList<Integer> resIds) {
		pageOffset = offset;
		this.resIds = resIds;
		adapter.setResIds(this.resIds);
		

		// 每页最后一项为删除键
		this.resIds.add(R.drawable.keyboard_clear);
		
		setAdapter(adapter);
	}
	
	public void setEmoticonsItemClickListener(EmoticonsItemClickListener l) {
		this.itemClickListener = l;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if( itemClickListener != null ) {
            // The last cell is always the delete key appended in setPage.
            if (parent.getCount() == position + 1) {
                itemClickListener.onDeleteClick();
            } else {
                // Page-local position plus the page's first index; for example position 3 on a
                // page starting at 40 reports 43.
                itemClickListener.onEmoticonClick(pageOffset + position);
            }
		}
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures every row at full height instead of scrolling inside the page.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure( widthMeasureSpec, expandSpec );
	}
}
