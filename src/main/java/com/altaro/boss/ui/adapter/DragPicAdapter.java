/*
 * Feeds a drag-to-reorder grid of local pictures. Each cell is a square one fifth of the screen
 * width less 40dp. When maxCount is set and not yet reached, getCount adds one trailing cell that
 * shows a fixed resource image and no delete icon. moveItem reorders items and marks the drop
 * cell, which the next bind made while not dragging draws invisible. canAdd and selectedPosition
 * can also hide cells. Delete taps on picture cells go to OnPicClickListener.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.image.ImageLoaderHelper;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.draggrid.DragGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class DragPicAdapter extends DragGridAdapter {
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<PicItem> items;
	
	/**
	 * movePending and dropPosition are set by moveItem and consumed by the first getView for
	 * dropPosition that runs while dragging is false.
	 */
	private boolean dragging = false;
	private boolean movePending = false;
	private int dropPosition;
	
	private SimpleDraweeView picView;
	private ImageView deleteIcon;

	/**
	 * When false, the cell of the last picture is drawn invisible.
	 */
	boolean canAdd=true;
    /*该position的项不显示*/
    public int selectedPosition=-1;
    /*被选中的坐标*/
    public ArrayList<Integer> selectedPositions=new ArrayList<Integer>();
    
	/*最大ITIEM数量*/
	int maxCount = -1;
	
	private OnPicClickListener listener;

	public DragPicAdapter(Context context) {
		this.context = context;
		resources = this.context.getResources();
		inflater = LayoutInflater.from(this.context);
		
		AppUtils.init(this.context);
		items = new ArrayList<PicItem>();
	}

	@Override
	public int getCount() {
		// For example, maxCount 5 with 3 items gives 4 cells, the last one being the add cell;
		// with 5 items there are 5 cells and no add cell.
		if (maxCount != -1 && items.size() < maxCount) {
			return items.size() + 1;
		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh view without using convertView. picView and deleteIcon are
		// fields that are overwritten on every call.
		convertView = inflater.inflate(R.layout.item_grid_drag_pic, null);
		
		picView = (SimpleDraweeView) convertView.findViewById(R.id.sdv_pic);
		deleteIcon = (ImageView) convertView.findViewById(R.id.iv_minus_pic);
		
		// For example, if 40dp is 120px on a 1080px-wide screen, each cell is (1080 - 120) / 5 =
		// 192px square.
		int width = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 40)) / 5;
		convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		
		// Positions inside items show the picture from its file path; the one position past the
		// end is the add cell counted by getCount.
		if (position <= items.size() - 1) {
			final PicItem item = items.get(position);
			ImageLoaderHelper.displayImage(picView, "file://" + item.getPath());

			deleteIcon.setVisibility(View.VISIBLE);
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPicClick(item, position);
					}
				}
			});
		} else {
			FrescoHelper.setImage(picView, "res:/2130837985");
			deleteIcon.setVisibility(View.GONE);
		}
		
		// Hides the cell that has just received a moved item, once only, on the first bind after
		// the drag ends.
		if (movePending && position == dropPosition && !dragging) {
            convertView.setVisibility(View.INVISIBLE);
            movePending = false;
        }
		
		if(!canAdd && position==items.size() - 1){
        	convertView.setVisibility(View.INVISIBLE);
        }
		
		/*指定position不显示*/
        if(selectedPosition==position){
            convertView.setVisibility(View.INVISIBLE);
        }
        
		
		return convertView;
	}

	@Override
	public void moveItem(int startPosition, int endPosition) {
		dropPosition = endPosition;
		PicItem item = items.get(startPosition);
		if (startPosition < endPosition) {
			items.add(endPosition + 1, item);
			items.remove(startPosition);
		} else {
			items.add(endPosition, item);
			items.remove(startPosition + 1);
		}
        movePending = true;
        notifyDataSetChanged();
	}

	@Override
	public void setItems(ArrayList<PicItem> items) {
		this.items = items;
	}
	
	@Override
	public List<Integer> getHiddenPositions() {
		return selectedPositions;
	}

	public List<Integer> getSelectedPositions() {
		// Returns the live selectedPositions list, the same one getHiddenPositions gives.
		return getHiddenPositions();
	}

	@Override
	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}
	
	public void setMaxCount(int max) {
		// No refresh here, so getCount changes only after notifyDataSetChanged.
		this.maxCount = max;
	}
	
	public interface OnPicClickListener {
		public void onPicClick(PicItem item, int position);
	}
	
	public void setOnPicClickListener(OnPicClickListener listener) {
		this.listener = listener;
	}
}
