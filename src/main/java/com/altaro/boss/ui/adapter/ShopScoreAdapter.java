/*
 * Binds DisplaySettings score records to read-only rows that show the scorer name, text, time,
 * star rating, score as text, and a strip of fixed-size thumbnails. Tapping a thumbnail opens
 * ImagePreviewActivity with all of the row's pictures and the tapped index. Rows have no action
 * buttons or listener. Data arrives through setItems or mergeItems, and neither of them notifies
 * the list.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.DisplaySettings;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.ui.activity.ImagePreviewActivity;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.MyRatingBar;

import java.util.ArrayList;

/**
 * 店铺评价适配器
 */
public class ShopScoreAdapter extends BaseAdapter {

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<DisplaySettings> items;
	int itemWidth;

	public ShopScoreAdapter(Context context) {
		this.context = context;
		this.resources = context.getResources();
		this.inflater = LayoutInflater.from(context);
		// Starts empty so getCount is 0 until data is set.
		this.items = new ArrayList<DisplaySettings>();
		this.itemWidth = (AppUtils.getScreenWidth(this.context) - AppUtils
				.dp2px(this.context, 40)) / 3;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; row data is read through getItems().
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row and caches its child views only once; recycled rows reuse the ViewHolder
		// tag and are fully rebound below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop_score, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.content = (EmojiMTextView) convertView
					.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ratingBar = (MyRatingBar) convertView
					.findViewById(R.id.rb_score);
			holder.score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.picLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DisplaySettings item = items.get(position);

		// Always named from getScorerStr(), whatever the row.
		holder.name.setText(item.getScorerStr());
		holder.content.setEmojiText(item.getContent());
		holder.time.setText(AppUtils.formatTime(item.getScoreTime()));
		holder.ratingBar.setRating((float) item.getScore());
		// Float text, so a score of 3 shows as "3.0".
		holder.score.setText((float) item.getScore() + "");

		holder.picLayout.setVisibility(View.GONE);
		// Cleared before thumbnails are added again, since a recycled row may still hold another
		// record's thumbnails.
		holder.picLayout.removeAllViews();
		if (item.getImageList() != null && item.getImageList().length > 0) {
			holder.picLayout.setVisibility(View.VISIBLE);
			// One picture list is shared per row; every thumbnail's handler passes it whole, and
			// only the start index differs.
			final ArrayList<PicItem> pics = new ArrayList<PicItem>();
			for (int i = 0; i < item.getImageList().length; i++) {
				PicItem p = new PicItem();
				p.setUrl(item.getImageList()[i]);
				pics.add(p);
			}
			for (int i = 0; i < item.getImageList().length; i++) {
				String path = item.getImageList()[i];
				final int position2 = i;
				PicItem pic = new PicItem();
				pic.setUrl(path);
				SimpleDraweeView sdv = (SimpleDraweeView) inflater.inflate(
						R.layout.include_detail_pic, null);
				// Each thumbnail is a fixed 100dp by 75dp box (4:3); at density 3 that is 300px by
				// 225px, with 5dp side margins.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dp2px(context,
						100), AppUtils.dp2px(context, 75));
				params.setMargins(AppUtils.dp2px(context, 5), 0,
						AppUtils.dp2px(context, 5), 0);
				sdv.setLayoutParams(params);
				FrescoHelper.setImage(sdv, FrescoHelper.resolvePath(path));
				sdv.setTag(path);
				sdv.setOnClickListener(new View.OnClickListener() {
					// 查看大图
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImagePreviewActivity.class);
						intent.putExtra("pic", pics);
						intent.putExtra("position", position2);
						context.startActivity(intent);
					}
				});
				holder.picLayout.addView(sdv);
			}
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView name;
		EmojiMTextView content;
		TextView time;
		MyRatingBar ratingBar;
		TextView score;
		LinearLayout picLayout;
	}

	/**
	 * Keeps the caller's list itself, so a later mergeItems writes into it.
	 */
	public void setItems(ArrayList<DisplaySettings> items) {
		this.items = items;
	}

	/**
	 * Matches rows by getId(). Each existing match is replaced, and rows with no match are
	 * appended. Duplicate ids in the list replace the same slot again, so the last one stays.
	 * The list is not notified here.
	 */
	public void mergeItems(ArrayList<DisplaySettings> list) {
		// 已存在则替换，否则追加到末尾
		for (int i = 0; i < list.size(); i++) {
			DisplaySettings item = list.get(i);
			int flag = 0;
			// Every existing row is checked, so one incoming record can replace several rows that
			// share its id.
			for (int j = 0; j < this.items.size(); j++) {
				if (item.getId() == this.items.get(j).getId()) {
					this.items.set(j, item);
					flag++;
				}
			}

			// No match was found, so the record is appended at the end.
			if (flag == 0) {
				this.items.add(item);
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<DisplaySettings> getItems() {
		return items;
	}

}
