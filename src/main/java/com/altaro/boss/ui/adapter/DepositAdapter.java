/*
 * Shows DepositRecord entries as list rows with amount, time, voucher and reason. getView reuses
 * rows through a cached holder. It shows the negated amount and picks the text colour from the
 * amount's stored sign. setItems swaps in the caller's list without a refresh, so
 * notifyDataSetChanged must follow.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.DepositRecord;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class DepositAdapter extends BaseAdapter {
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<DepositRecord> items;
	
	public DepositAdapter(Context context) {
		this.context = context;
		resources = this.context.getResources();
		inflater = LayoutInflater.from(this.context);
		
		AppUtils.init(this.context);
		items = new ArrayList<DepositRecord>();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		DepositHolder mHolder;
		
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_deposit, parent, false);
			mHolder = new DepositHolder();
			
			mHolder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
			mHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.voucherText = (TextView) convertView.findViewById(R.id.tv_voucher);
			mHolder.remarkText = (TextView) convertView.findViewById(R.id.tv_remark);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (DepositHolder) convertView.getTag();
		}
		
		DepositRecord item = items.get(position);
		// The number shown is the negation of the stored amount: a record of -50 shows 50, and a
		// record of 30 shows -30, each followed by the boss_yuan text.
		mHolder.amountText.setText((item.getAmount() * -1) + context.getString(R.string.boss_yuan));
		// The colour follows the stored sign, not the shown one. Negative amounts, which show as
		// positive, get the green colour, and zero or positive amounts get red.
		if (item.getAmount() < 0) {
			mHolder.amountText.setTextColor(resources.getColor(R.color.boss_light_green_text2));
		} else {
			mHolder.amountText.setTextColor(resources.getColor(R.color.boss_light_red_text2));
		}
		mHolder.timeText.setText(AppUtils.formatDateTime(item.getTime()));
		// Voucher and reason are appended to their label strings; string concatenation shows a
		// null value as the text null.
		mHolder.voucherText.setText(context.getString(R.string.boss_tips_voucher) + item.getVoucher());
		mHolder.remarkText.setText(context.getString(R.string.boss_tips_reason) + item.getReason());
		
		return convertView;
	}
	
	public void setItems(ArrayList<DepositRecord> items) {
		// Stores the caller's list itself; changes to it show only after a refresh.
		this.items = items;
	}
	
	public static class DepositHolder {
		TextView amountText;
		TextView timeText;
		TextView voucherText;
		TextView remarkText;
	}
	
}
