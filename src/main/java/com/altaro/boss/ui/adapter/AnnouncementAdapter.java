/*
 * Shows MessageItem announcements as list rows and keeps each row's selection state on the item
 * itself. getView reuses a cached holder for each row. It shows a new-message icon, cuts the
 * content to six lines when the item has a link, and wires a checkbox that writes its state back
 * to the item. enterSelectionMode only sets the flag, so the caller must refresh the list for the
 * checkboxes to appear. exitSelectionMode clears every item's flag and refreshes. Row taps go to
 * the OnItemClickListener if one is set.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.EmojiMTextView;

import java.util.ArrayList;

public class AnnouncementAdapter extends BaseAdapter {
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	/**
	 * Held by reference: setItems stores the caller's list and getItems returns that same list, so
	 * changes on either side show after the next refresh.
	 */
	private ArrayList<MessageItem> items;
	
	/**
	 * When true, getView shows each row's checkbox and ticks it from item.isSelected; when false,
	 * the checkbox is hidden.
	 */
	private boolean selectionMode = false;
	
	private OnItemClickListener listener;
	
	public AnnouncementAdapter(Context context) {
		this.context = context;
		resources = this.context.getResources();
		inflater = LayoutInflater.from(this.context);
		
		AppUtils.init(this.context);
		items = new ArrayList<MessageItem>();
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
		// The id is just the position, so it changes whenever items are added or reordered.
		return i;
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AnnouncementHolder mHolder;
		
		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// holder back from the view tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_announcement, parent, false);
			mHolder = new AnnouncementHolder();
			
			mHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_view);
			mHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.sdv_image);
			mHolder.newMessageIcon = (ImageView) convertView.findViewById(R.id.iv_new_message);
			mHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			mHolder.contentText = (EmojiMTextView) convertView.findViewById(R.id.tv_content);
			mHolder.selectBox = (CheckBox) convertView.findViewById(R.id.cb_list_select);
			mHolder.fullRootLayout = (LinearLayout) convertView.findViewById(R.id.ll_view_full);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (AnnouncementHolder) convertView.getTag();
		}
		
		final MessageItem item = items.get(position);
		FrescoHelper.setImage(mHolder.imageView, FrescoHelper.resolvePath(item.getImage()));
		// Any newFlag other than 0 or -1 shows the icon: 1 shows it, while 0 and -1 hide it.
		if (item.getNewFlag() != 0 && item.getNewFlag() != -1) {
			mHolder.newMessageIcon.setVisibility(View.VISIBLE);
		} else {
			mHolder.newMessageIcon.setVisibility(View.GONE);
		}
		mHolder.titleText.setText(item.getTitle());
		
		// Both branches set both the line limit and the full-text area, because a recycled row
		// would otherwise keep the previous item's settings.
		if (item.getLink() == null || item.getLink().equals("")) {
			mHolder.contentText.setMaxLines(Integer.MAX_VALUE);
			mHolder.fullRootLayout.setVisibility(View.GONE);
		} else {
			mHolder.contentText.setMaxLines(6);
			mHolder.fullRootLayout.setVisibility(View.VISIBLE);
		}
		mHolder.contentText.setEmojiText(item.getContent());
		// A time of -1 means the item has no time, so the time text is cleared.
		if (item.getTime() != -1L) {
			mHolder.timeText.setText(AppUtils.formatTimestamp(item.getTime()));
		} else {
			mHolder.timeText.setText("");
		}
		
		// The old listener is removed first, so ticking or unticking the box for this row does not
		// fire the previous row's listener and change the wrong item's selected flag.
		mHolder.selectBox.setOnCheckedChangeListener(null);
		if (selectionMode) {
			mHolder.selectBox.setVisibility(View.VISIBLE);
			if (item.isSelected()) {
				mHolder.selectBox.setChecked(true);
			} else {
				mHolder.selectBox.setChecked(false);
			}
		} else {
			mHolder.selectBox.setVisibility(View.GONE);
		}
		// Writes each tick back to the item at this position, so the selection survives when the
		// row is recycled.
		mHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				items.get(position).setSelected(isChecked);
			}
		});
		
		// item and position are captured for each bind, so a recycled row always reports its
		// current item.
		mHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(item, position);
				}
			}
		});
		
		return convertView;
	}
	
	public boolean isSelectionMode() {
		return selectionMode;
	}
	
	public void enterSelectionMode() {
		// Only the flag changes here; call notifyDataSetChanged afterwards to show the checkboxes.
		selectionMode = true;
	}
	
	public void exitSelectionMode() {
		selectionMode = false;
		// Clearing every flag means the next enterSelectionMode starts with nothing ticked.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setSelected(false);
		}
		notifyDataSetChanged();
	}
	
	public void setItems(ArrayList<MessageItem> items) {
		// No refresh here; notifyDataSetChanged must follow.
		this.items = items;
	}
	
	public void addItems(ArrayList<MessageItem> items) {
		// Appends into the current list, which may be a list given earlier to setItems.
		this.items.addAll(items);
	}
	
	public ArrayList<MessageItem> getItems() {
		return items;
	}
	
	public static class AnnouncementHolder {
		LinearLayout rootLayout;
		SimpleDraweeView imageView;
		ImageView newMessageIcon;
		TextView timeText;
		TextView titleText;
		EmojiMTextView contentText;
		CheckBox selectBox;
		LinearLayout fullRootLayout;
	}
	
	public interface OnItemClickListener {
		public void onItemClick(MessageItem item, int position);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
