/*
 * Feeds an emoticon page with square image cells built from drawable resource ids, seven to a row,
 * reusing recycled views and drawing each icon with a background and inset padding.
 */
package com.altaro.boss.views.emoticons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.altaro.boss.R;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class EmoticonsGridAdapter extends BaseAdapter {
	ArrayList<Integer> resIds = null;
    private Context context;
	
	public EmoticonsGridAdapter(Context context) {
        this.context = context;
        AppUtils.initDisplayMetrics(this.context);
	}
	
	public void setResIds(ArrayList<Integer> resIds) {
		this.resIds = resIds;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// An adapter with no ids shows an empty page.
		return resIds != null ? resIds.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view = convertView;
        // Seven squares share the screen width less 68 dp; for example 1080 px at density 3 gives
        // (1080 - 204) / 7 = 125 px.
        int width = (AppUtils.getScreenWidth(this.context) - AppUtils.dp2px(this.context, 68)) / 7;
        int height = width;
        // Size and layout params are set only when a view is created; recycled views keep theirs.
        if (view == null) {

            view = new ImageView(context);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams( width, height);

            //设置宽高
            view.setLayoutParams(param);
        }

        ImageView imageView = (ImageView) view;
        imageView.setImageResource(resIds.get(position));
        imageView.setBackgroundResource(R.drawable.smiley_item_bg_s);
        // Inset of one sixth of the side on each edge, so a 125 px cell leaves about 85 px for the
        // icon.
        imageView.setPadding(height / 6, height / 6, height / 6, height / 6);

        return view;
    }
}
