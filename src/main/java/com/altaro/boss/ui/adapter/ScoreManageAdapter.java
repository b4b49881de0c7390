/*
 * Binds a list of DisplaySettings score records to list rows, showing a name, the text, the time,
 * a star rating, a strip of thumbnails and a status area. setMode picks between two row layouts:
 * mode 1 shows the received-score actions with an appeal button, and any other mode shows the
 * sent-score actions with edit and delete. Row buttons pass the bound item and its position to an
 * OnScoreActionListener, while thumbnail taps open ImagePreviewActivity directly. Data comes in
 * through setItems or mergeItems, and neither of them refreshes the list, so the caller has to
 * notify the adapter afterwards.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class ScoreManageAdapter extends BaseAdapter {

	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<DisplaySettings> items;
	/**
	 * Optional; while it is null, appeal, edit and delete taps do nothing.
	 */
	private OnScoreActionListener listener;

	public ScoreManageAdapter(Context context) {
		this.context = context;
		this.resources = context.getResources();
		this.inflater = LayoutInflater.from(context);
		AppUtils.init(this.context);
		// Thumbnail width is the screen width less 60dp, split in three. For a 1080px screen at
		// density 3, 60dp is 180px, so each thumbnail is (1080 - 180) / 3 = 300px wide and 225px
		// tall.
		this.itemWidth = (AppUtils.getScreenWidth(this.context) - AppUtils
				.dp2px(this.context, 60)) / 3;
		// Starts empty so getCount returns 0 before any data is set.
		this.items = new ArrayList<DisplaySettings>();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; row data is reached through getItems() or the listener callbacks.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and its child views cached in a ViewHolder tag; recycled rows
		// reuse that tag, so every field set below must be reset for each row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_score_manage, parent,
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
			holder.receiveActionLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_action_for_recieve_score);
			holder.receiveStatus = (TextView) convertView
					.findViewById(R.id.tv_status_for_recieve_score);
			holder.appealButton = (Button) convertView
					.findViewById(R.id.btn_appeal);
			holder.sendActionLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_action_for_send_score);
			holder.sendStatus = (TextView) convertView
					.findViewById(R.id.tv_status_for_send_score);
			holder.editButton = (Button) convertView
					.findViewById(R.id.btn_edit);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btn_delete);
			holder.appealReasonLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_appeal_reason);
			holder.appealReason = (TextView) convertView
					.findViewById(R.id.tv_appeal_reason);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Throws if position is outside items, so getCount and the list must stay in step.
		final DisplaySettings item = items.get(position);
		// Mode 1 names the row from getScorerStr(); every other mode uses getShopName().
		if (this.mode == 1)
			holder.name.setText(item.getScorerStr());
		else
			holder.name.setText(item.getShopName());
		holder.content.setEmojiText(item.getContent());
		holder.time.setText(AppUtils.formatTime(item.getScoreTime()));
		holder.ratingBar.setRating((float) item.getScore());
		// The rating is shown as float text, so a score of 4 reads "4.0".
		holder.score.setText((float) item.getScore() + "");

		// The strip is cleared first because a recycled row may still hold thumbnails from another
		// record.
		holder.picLayout.setVisibility(View.GONE);
		holder.picLayout.removeAllViews();
		if (item.getImageList() != null && item.getImageList().length > 0) {
			holder.picLayout.setVisibility(View.VISIBLE);
			// The full picture list is built once per row and shared by every thumbnail's click
			// handler, so the preview always receives all images and only the starting index
			// differs.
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
				// Inflated without a parent, so the layout params below are set explicitly; the
				// height is 3/4 of itemWidth, so 300px wide gives 225px tall, with 5dp margins on
				// each side.
				SimpleDraweeView sdv = (SimpleDraweeView) inflater.inflate(
						R.layout.include_detail_pic, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.itemWidth,
						this.itemWidth * 3 / 4);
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

		// Reset for recycled rows; it is shown again only when getStatus() is 0.
		holder.appealReasonLayout.setVisibility(View.GONE);
		// Both action layouts are set on each bind because a recycled row may last have been shown
		// in the other mode or state.
		if (this.mode == 1) {
			// 获取评价
			holder.receiveActionLayout.setVisibility(View.VISIBLE);
			holder.sendActionLayout.setVisibility(View.GONE);
			// Starts from the default of status text visible and appeal button hidden; only appeal
			// status "0" swaps them.
			holder.receiveStatus.setVisibility(View.VISIBLE);
			holder.appealButton.setVisibility(View.GONE);
			// getStatus() of 0 is checked before any getAppealStatus() value and wins over it.
			if (item.getStatus() == 0) {
				// 申诉成功
				holder.receiveStatus
						.setText(R.string.tips_score_appeal_success);
			} else if ("0".equals(item.getAppealStatus())) {
				// 可以申诉
				holder.receiveStatus.setVisibility(View.GONE);
				holder.appealButton.setVisibility(View.VISIBLE);
			} else if ("1".equals(item.getAppealStatus())) {
				// 申诉进行中
				holder.receiveStatus.setText(R.string.tips_appeal_doing);
			} else if ("2".equals(item.getAppealStatus())) {
				// 申诉成功
				holder.receiveStatus
						.setText(R.string.tips_score_appeal_success);
			} else if ("3".equals(item.getAppealStatus())) {
				// 申诉失败
				holder.receiveStatus.setText(R.string.tips_appeal_failed);
			}
		} else {
			// 我的评价
			holder.receiveActionLayout.setVisibility(View.GONE);
			holder.sendActionLayout.setVisibility(View.VISIBLE);
			if (item.getStatus() == 0) {
				// 申诉成功
				holder.sendStatus.setVisibility(View.VISIBLE);
				holder.editButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.sendStatus.setText(R.string.tips_score_appeal_success);
			} else {
				// Only appeal status "1" hides edit. Delete stays visible in every send-mode state.
				if ("1".equals(item.getAppealStatus())) {
					// 申诉进行中
					holder.sendStatus.setVisibility(View.VISIBLE);
					holder.editButton.setVisibility(View.GONE);
					holder.sendStatus.setText(R.string.tips_appeal_doing);
				} else {
					holder.sendStatus.setVisibility(View.GONE);
					holder.editButton.setVisibility(View.VISIBLE);
				}
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
		}

		// The reason line reads the tip string followed by getFailReason(), and it appears in both
		// modes whenever getStatus() is 0.
		if (item.getStatus() == 0) {
			holder.appealReasonLayout.setVisibility(View.VISIBLE);
			holder.appealReason.setText(context
					.getString(R.string.boss_score_appeal_reason_tips)
					+ item.getFailReason());
		}

		// Listeners are set on every bind so the captured item and position belong to the row
		// being shown, not to the record a recycled view last held.
		holder.appealButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onAppealClick(item, position);
				}
			}

		});

		holder.editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onEditClick(item, position);
				}
			}

		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onDeleteClick(item, position);
				}
			}

		});

		return convertView;
	}

	/**
	 * Holds each row's child views, found once at inflation and stored as the row's tag.
	 */
	public static class ViewHolder {
		TextView name;
		EmojiMTextView content;
		TextView time;
		MyRatingBar ratingBar;
		TextView score;
		LinearLayout picLayout;
		LinearLayout receiveActionLayout;
		TextView receiveStatus;
		Button appealButton;
		LinearLayout sendActionLayout;
		TextView sendStatus;
		Button editButton;
		Button deleteButton;
		LinearLayout appealReasonLayout;
		TextView appealReason;
	}

	/**
	 * Defaults to 0, which selects the sent-score layout until setMode(1) is called.
	 */
	int mode;
	int itemWidth;

	/**
	 * Takes effect on the next getView; rows already drawn keep their layout until they are
	 * redrawn.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes by the caller show up here
	 * and mergeItems writes into the caller's list.
	 */
	public void setItems(ArrayList<DisplaySettings> items) {
		this.items = items;
	}

	/**
	 * Matches rows by getId(). Every existing row with an equal value is replaced, and new rows
	 * are appended at the end. For example, ids [1,2] merged with [2,3] give [1, new 2, 3]. It
	 * does not notify the list itself.
	 */
	public void mergeItems(ArrayList<DisplaySettings> list) {
		// 已存在则替换，否则追加到末尾
		for (int i = 0; i < list.size(); i++) {
			DisplaySettings item = list.get(i);
			int flag = 0;
			// Scans every existing row, so one incoming record replaces all rows that share its
			// id.
			for (int j = 0; j < this.items.size(); j++) {
				if (item.getId() == this.items.get(j).getId()) {
					this.items.set(j, item);
					flag++;
				}
			}

			// No row matched, so the record is treated as new.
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

	public void setListener(OnScoreActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Row button callbacks; each one receives the record and position captured when the row was
	 * last bound.
	 */
	public interface OnScoreActionListener {
		public void onAppealClick(DisplaySettings item, int position);

		public void onEditClick(DisplaySettings item, int position);

		public void onDeleteClick(DisplaySettings item, int position);
	}

}
