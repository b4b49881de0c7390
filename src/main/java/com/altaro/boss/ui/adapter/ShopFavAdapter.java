/*
 * Binds FavoriteItem entries to shop rows that show the shop's cover image, name, address and
 * rating, plus a favorite toggle icon. Each row reads the shop details from the item's
 * CompanyInfo, marks a shop whose status is 9 with a closed icon, and hides the bottom divider on
 * the last row. Tapping the toggle icon passes the item and its position to OnFavClickListener;
 * the adapter does not change the favorite flag itself. setItems replaces the list and addItems
 * appends to it, and neither notifies the list.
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
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.model.FavoriteItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.MyRatingBar;

import java.util.ArrayList;

public class ShopFavAdapter extends BaseAdapter {

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<FavoriteItem> items;
	/**
	 * Optional; while it is null, taps on the favorite icon are ignored.
	 */
	private OnFavClickListener listener;

	public ShopFavAdapter(Context context) {
		this.context = context;
		this.resources = context.getResources();
		this.inflater = LayoutInflater.from(context);
		AppUtils.init(this.context);
		this.items = new ArrayList<FavoriteItem>();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and its views looked up; recycled rows reuse the cached
		// holder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_shop_fav, parent,
					false);
			holder = new ViewHolder();

			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.sdv_head);
			holder.closedIcon = (ImageView) convertView
					.findViewById(R.id.iv_closed);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.tv_subtitle);
			holder.ratingBar = (MyRatingBar) convertView
					.findViewById(R.id.rb_score);
			holder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
			holder.favIcon = (ImageView)convertView.findViewById(R.id.iv_control);
			holder.divider = convertView.findViewById(R.id.v_bottom_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final FavoriteItem favItem = items.get(position);
		
		// The icon is set in both branches on every bind, so a recycled row never keeps another
		// shop's state.
		if(favItem.isFavorite()){
			holder.favIcon.setImageResource(R.drawable.boss_icon_fav_yes);
		}else{
			holder.favIcon.setImageResource(R.drawable.boss_icon_fav_no);
		}
		// A null CompanyInfo would throw here, since its fields are read without a check.
		final CompanyInfo item = favItem.getCompanyInfo();
		FrescoHelper.setImage(holder.avatar,
				FrescoHelper.resolvePath(item.getCoverImage()));
		holder.title.setText(item.getName());
		holder.subtitle.setText(item.getAddress() == null ? "" : item
				.getAddress());
		// A null or empty scoreNum shows a rating of 0 and "0.0". Otherwise the text is shown as-is
		// and the bar uses parseRating().
		if (item.getScoreNum() == null || item.getScoreNum().equals("")) {
			holder.ratingBar.setRating(0);
			holder.scoreText.setText("0.0");
		} else {
			holder.ratingBar.setRating(AppUtils.parseRating(item.getScoreNum()));
			holder.scoreText.setText(item.getScoreNum());
		}
		// Hidden first for recycled rows, then shown only when getStatus() is 9.
		holder.closedIcon.setVisibility(View.GONE);
		if (item.getStatus() == 9)
			holder.closedIcon.setVisibility(View.VISIBLE);
		
		holder.favIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onFavClick(favItem, position);
            }
        });
		
		// The divider shows under every row but the last; with 5 items, rows 0 to 3 show it and
		// row 4 hides it.
		if (position < items.size() - 1) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder {
		SimpleDraweeView avatar;
		ImageView closedIcon;
		TextView title;
		TextView subtitle;
		MyRatingBar ratingBar;
		TextView scoreText;
		ImageView favIcon;
		View divider;
	}

	/**
	 * Stores the given list itself, so a later addItems grows the caller's list too.
	 */
	public void setItems(ArrayList<FavoriteItem> items) {
		this.items = items;
	}

	/**
	 * Appends after the current rows in the given order; a null argument throws from addAll.
	 */
	public void addItems(ArrayList<FavoriteItem> items) {
		this.items.addAll(items);
	}

	public ArrayList<FavoriteItem> getItems() {
		return items;
	}

	public void setListener(OnFavClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports taps on a row's favorite icon, with that row's item and position.
	 */
	public interface OnFavClickListener {
		public void onFavClick(FavoriteItem favItem, int position);
	}

}
