/*
 * Lists ExtendItem people as rows with avatar, nickname, address and time, each text placed after
 * its label string. Rows reuse a cached holder stored in the view tag. addItems appends to the
 * adapter's own list, which nothing shown here replaces or clears. The caller must call
 * notifyDataSetChanged after adding.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.ExtendItem;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class ExtendPersonAdapter extends BaseAdapter {
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<ExtendItem> items;
	
	public ExtendPersonAdapter(Context context) {
		this.context = context;
		resources = this.context.getResources();
		inflater = LayoutInflater.from(this.context);
		
		AppUtils.init(this.context);
		items = new ArrayList<ExtendItem>();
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
		ExtendPersonHolder mHolder;
		
		// Child views are looked up only for a newly inflated row; recycled rows take the holder
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_extend_person, parent, false);
			mHolder = new ExtendPersonHolder();
			
			mHolder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
			mHolder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
			mHolder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
			mHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ExtendPersonHolder) convertView.getTag();
		}
		
		final ExtendItem item = items.get(position);
		FrescoHelper.setImage(mHolder.avatarImage, FrescoHelper.resolvePath(item.getAvatar()));
		// Each value is appended to its label, so a null nickname or address shows as the text
		// null.
		mHolder.nicknameText.setText(context.getString(R.string.tips_nickname) + item.getNickname());
		mHolder.addressText.setText(context.getString(R.string.tips_address) + item.getAddress());
		// The time is appended as it comes from the item, with no AppUtils formatting.
		mHolder.timeText.setText(context.getString(R.string.tips_time) + item.getTime());
		
		return convertView;
	}
	
	public void addItems(ArrayList<ExtendItem> items) {
		// Appends to the current list with no refresh.
		this.items.addAll(items);
	}
	
	public static class ExtendPersonHolder {
		SimpleDraweeView avatarImage;
		TextView nicknameText;
		TextView addressText;
		TextView timeText;
	}
}
