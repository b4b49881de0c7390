/*
 * Builds one review row per LocationInfo and, for items with pictures, a row of square thumbnails
 * created at bind time and added to picContainer. Each thumbnail opens ImagePreviewActivity with
 * the complete PicItem list of that item and its own index under "position". setItems replaces the
 * list reference and appendItems adds to it in place; neither redraws the list, so the caller
 * does.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.LocationInfo;
import com.altaro.boss.model.PicItem;
import com.altaro.boss.ui.activity.ImagePreviewActivity;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.EmojiMTextView;
import com.altaro.boss.views.MyRatingBar;

import java.util.ArrayList;

/**
 * Each row shows one LocationInfo: the scorer's name (scoreStr), the content as emoji text, the
 * score time, the score as both rating and number, and each entry of getImageList() as a picture
 * URL.
 */
public class MasterScoreAdapter extends BaseAdapter{

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<LocationInfo> items;
	/**
	 * Side in pixels of each square thumbnail, fixed at construction from the screen width.
	 */
	int itemWidth;

	public MasterScoreAdapter(Context context) {
		this.context = context;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		items = new ArrayList<LocationInfo>();
		// Example: on a 1080 px wide screen, if 30 dp is 60 px, each picture is (1080 - 60) / 3 =
		// 340 px square.
		itemWidth = (AppUtils.getScreenWidth(context) - AppUtils.dip2px(context, 30)) / 3; // width of one picture, three per row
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_master_score, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.content = (EmojiMTextView) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ratingBar = (MyRatingBar) convertView.findViewById(R.id.rb_score);
			holder.score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.picContainer = (LinearLayout) convertView.findViewById(R.id.ll_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		final LocationInfo item = items.get(position);
		holder.name.setText(item.getScoreStr());
		holder.content.setEmojiText(item.getContent());
		holder.time.setText(AppUtils.formatDate(item.getScoreTime()));
		holder.ratingBar.setRating((float)item.getScore());
		// The float cast makes the text always carry a decimal part, so a score of 4 shows as
		// "4.0".
		holder.score.setText((float) item.getScore()+"");
		// Hiding and clearing first drops the thumbnails a recycled row kept from its previous
		// item, so an item without pictures shows none.
		holder.picContainer.setVisibility(View.GONE);
		holder.picContainer.removeAllViews();
		if(item.getImageList() != null && item.getImageList().length > 0) {
			holder.picContainer.setVisibility(View.VISIBLE);
			
			// Built once before the thumbnails so every click sends the same complete list, with
			// the index choosing the starting picture.
			final ArrayList<PicItem> picItems = new ArrayList<PicItem>();
			for(int i = 0; i < item.getImageList().length; i++) {
				PicItem p = new PicItem();
				p.setUrl(item.getImageList()[i]);
				picItems.add(p);
			}
			
			for(int i = 0; i < item.getImageList().length; i++) {
				final String url = item.getImageList()[i];
				PicItem p = new PicItem();
				p.setUrl(url);
				// Inflated without a parent, so its layout params are set here: itemWidth square
				// with a 5 dp left margin.
				SimpleDraweeView image = (SimpleDraweeView) inflater.inflate(R.layout.include_detail_pic, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
				layoutParams.setMargins(AppUtils.dip2px(context, 5), 0, 0, 0);
				image.setLayoutParams(layoutParams);
				FrescoHelper.setImage(image, FrescoHelper.resolvePath(url));
				image.setTag(url);
				// Copy of i for the click closure; tapping the third thumbnail sends position 2.
				final int index = i;
				image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImagePreviewActivity.class);
						intent.putExtra("pic", picItems);
						intent.putExtra("position", index);
						context.startActivity(intent);
					}
				});
				holder.picContainer.addView(image);
			}
		}


		return convertView;
	}

	public void setItems(ArrayList<LocationInfo> items) {
		this.items = items;
	}

	/**
	 * Adds to the current list in place; after setItems that is the caller's own list, which grows
	 * too.
	 */
	public void appendItems(ArrayList<LocationInfo> items) {
		this.items.addAll(items);
	}

	public static class ViewHolder {
		TextView name;
		EmojiMTextView content;
		TextView time;
		MyRatingBar ratingBar;
		TextView score;
		LinearLayout picContainer;
	}

}
