/*
 * Lists FavoriteItem rows, each wrapping a WorkItem whose fields fill the row. getView reuses a
 * cached WorkFavHolder and picks the favourite icon from isFavorite. It shows a receive icon only
 * for work status 9 and sends taps on the favourite icon to OnFavClickListener with the item and
 * position. The list is held by reference through setItems and getItems, and addItems appends to
 * it. None of these refresh the list, so notifyDataSetChanged must follow.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.FavoriteItem;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class WorkFavAdapter extends BaseAdapter {
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<FavoriteItem> items;
	
	/**
	 * Optional; taps on the favourite icon are dropped while it is null.
	 */
	private OnFavClickListener listener;
	
	public WorkFavAdapter(Context context) {
		this.context = context;
		resources = this.context.getResources();
		inflater = LayoutInflater.from(this.context);

		AppUtils.init(this.context);
		items = new ArrayList<FavoriteItem>();
	}

	@Override
	public int getCount() {
		return items.size();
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
		WorkFavHolder mHolder;
		
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_work_fav, parent, false);
			mHolder = new WorkFavHolder();
			
			mHolder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
			mHolder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
			mHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			mHolder.subtitleText = (TextView) convertView.findViewById(R.id.tv_subtitle);
			mHolder.thirdTitleText = (TextView) convertView.findViewById(R.id.tv_thirdtitle);
			mHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.reservationText = (TextView) convertView.findViewById(R.id.tv_reservation_num);
			mHolder.favIcon = (ImageView) convertView.findViewById(R.id.iv_control);
			mHolder.bottomDivider = (View) convertView.findViewById(R.id.v_bottom_divider);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (WorkFavHolder) convertView.getTag();
		}
		
		final FavoriteItem item = items.get(position);
		
		// Both icon states are set explicitly, because a recycled row still shows the icon of its
		// previous item.
		if (item.isFavorite()) {
			mHolder.favIcon.setImageResource(R.drawable.boss_icon_fav_yes);
		} else {
			mHolder.favIcon.setImageResource(R.drawable.boss_icon_fav_no);
		}
		
		// The icon is hidden first and shown again only for status 9, so a recycled row never
		// keeps it from an earlier item.
		mHolder.receiveIcon.setVisibility(View.GONE);
		// getWork must not be null; every field below comes from it.
		WorkItem workItem = item.getWork();
		if (workItem.getStatus() == 9) {
			mHolder.receiveIcon.setVisibility(View.VISIBLE);
		}
		
		FrescoHelper.setImage(mHolder.headImage, FrescoHelper.resolvePath(workItem.getAvatar()));
		mHolder.titleText.setText(workItem.getTitle());
		mHolder.subtitleText.setText(workItem.getSubtitle());
		mHolder.thirdTitleText.setText(workItem.getAddress());
		// createTime is formatted through AppUtils.formatTime.
		mHolder.timeText.setText(AppUtils.formatTime(workItem.getCreateTime()));
		// String.replace swaps every % in the boss_reservation_num text for the count, so with a
		// count of 3 each % reads 3.
		mHolder.reservationText.setText(resources.getString(R.string.boss_reservation_num).replace("%", "" + workItem.getReservationNum()));
		
		// A tap only calls the listener; the icon changes only when the list is bound again after
		// the item's flag changes.
		mHolder.favIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onFavClick(item, position);
				}
			}
		});
		
		// The divider shows under every row but the last: with 4 items, rows 0 to 2 show it and
		// row 3 hides it. Appending rows therefore needs a refresh to draw it under the old last
		// row.
		if (position < items.size() - 1) {
			mHolder.bottomDivider.setVisibility(View.VISIBLE);
		} else {
			mHolder.bottomDivider.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public void setItems(ArrayList<FavoriteItem> items) {
		// Stores the caller's list itself; no refresh happens here.
		this.items = items;
	}
	
	public void addItems(ArrayList<FavoriteItem> items) {
		// Appends to the current list, which may be the caller's list given to setItems.
		this.items.addAll(items);
	}
	
	public ArrayList<FavoriteItem> getItems() {
		// Returns the live list, not a copy.
		return items;
	}
	
	public static class WorkFavHolder {
		SimpleDraweeView headImage;
		ImageView receiveIcon;
		TextView titleText;
		TextView subtitleText;
		TextView thirdTitleText;
		TextView timeText;
		TextView reservationText;
		ImageView favIcon;
		View bottomDivider;
	}
	
	public interface OnFavClickListener {
		public void onFavClick(FavoriteItem item, int position);
	}
	
	public void setOnFavClickListener(OnFavClickListener listener) {
		this.listener = listener;
	}
}
