/*
 * Backs the drag grid with a list of picture items, one square image cell each. It moves an item
 * when a drag completes and records the destination. Some cells are drawn blank in white: the last
 * moved cell until the next redraw while not dragging, the last cell when lastItemVisible is
 * false, and hiddenPosition. The grid reads hiddenPositions to refuse drags and drops on those
 * cells.
 */
package com.altaro.boss.views.draggrid;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.altaro.boss.R;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DragGridAdapter extends BaseAdapter {
	private ArrayList<PicItem> items;
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ImageView imageView;
	private boolean dragging = false;
	private boolean reordered = false;
    private int targetPosition;
    
    boolean lastItemVisible = true;
    /**
     * Position drawn blank in white; -1 matches no cell.
     */
    public int hiddenPosition = -1;
    /**
     * Positions the grid will not drag from or drop onto.
     */
    public ArrayList<Integer> hiddenPositions = new ArrayList<Integer>();

    /**
     * Inserts a copy first, then removes the old entry at its shifted index; for example [A,B,C,D]
     * from 0 to 2 gives [A,B,C,A,D] and then [B,C,A,D], and from 2 to 0 gives [C,A,B,C,D] and then
     * [C,A,B,D].
     */
    public void moveItem(int from, int to) {
        targetPosition = to;
        PicItem item = items.get(from);
        
        if( from < to ) {
        	items.add(to+1, item);
        	items.remove(from);
        } else {
        	items.add(to, item);
        	items.remove(from+1);
        }
        
        // Marks the destination to be drawn blank once in getView, while the floating copy stands
        // in for it.
        reordered = true;
        notifyDataSetChanged();
    }
	public void setItems(ArrayList<PicItem> items) {
		this.items = items;
	}
	public DragGridAdapter(Context context) {
		this.context = context;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
        AppUtils.initDisplayMetrics(this.context);
        this.items = new ArrayList<>();
	}
	public DragGridAdapter() {
	}
	public int getCount() {
		return items.size();
	}
	public Object getItem(int position) {
		return null;
	}
	/**
	 * Ids are positions, so they change when items move.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call.
        View view = inflater.inflate(R.layout.subscribe_category_item, null);
		imageView = (ImageView) view.findViewById(R.id.iv_item);
		// Three square cells share the screen width less 40 dp; for example 1080 px at density 3
		// gives (1080 - 120) / 3 = 320 px.
		int width = (AppUtils.getScreenWidth(context) - AppUtils.dp2px(context, 40)) / 3;

        int height = width;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams( width, height);

		//设置宽高
		view.setLayoutParams(param);
		PicItem item = items.get(position);
		imageView.setImageResource(item.getImageResId());
        // One-shot: reordered is cleared after the first blank render, and only while not
        // dragging.
        if (reordered && position == targetPosition &&!dragging) {
            imageView.setImageResource(R.color.boss_white);
            reordered = false;
        }

        if (!lastItemVisible && position == items.size() - 1) {
            imageView.setImageResource(R.color.boss_white);
        }
        if( hiddenPosition == position ) {
			imageView.setImageResource(R.color.boss_white);
        }
		return view;
	}
	public void setDragging(boolean isDrag) {
        dragging = isDrag;
    }
	public List<Integer> getHiddenPositions() {
        return hiddenPositions;
    }
	
}
