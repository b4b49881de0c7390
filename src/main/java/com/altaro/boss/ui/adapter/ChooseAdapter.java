/*
 * Shows WorkType entries as a single-choice list: the row at selectedPosition shows its check view
 * and blue text, every other row gray text with the check hidden. Names of entries whose level is
 * below threshold, 1 unless setThreshold changes it, get the boss_all string put in front. The
 * setters only store values, so the caller redraws the list to show a new selection, threshold or
 * item list.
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
import com.altaro.boss.model.WorkType;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class ChooseAdapter extends BaseAdapter {
	private Context context;
	private Resources resources;
	private LayoutInflater inflater;
	private ArrayList<WorkType> items;
	/**
	 * Starts on the first row; there is no range check, so an index outside the list simply marks
	 * no row.
	 */
	private int selectedPosition = 0;
	private int threshold = 1;

	public ChooseAdapter(Context context) {
		this.context = context;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		items = new ArrayList<WorkType>();
		AppUtils.getScreenHeight(context);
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
			convertView = inflater.inflate(R.layout.item_list_choose, parent,
					false);
			holder = new ViewHolder();
			holder.check = convertView.findViewById(R.id.v_ischoosed);
			holder.label = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset to the unselected look first, since a recycled row may have been the selected one.
		holder.check.setVisibility(View.GONE);
		holder.label.setTextColor(resources.getColor(R.color.boss_gray_text));
		if (position == selectedPosition) {
			holder.check.setVisibility(View.VISIBLE);
			holder.label.setTextColor(resources
					.getColor(R.color.boss_blue_text));
		}
		// entries below the threshold level are shown with the "all" prefix
		if(items.get(position).getLevel() < threshold) {
			holder.label.setText(context.getString(R.string.boss_all) + items.get(position).getName());
		} else {
			holder.label.setText(items.get(position).getName());
		}
		

		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public ArrayList<WorkType> getItems() {
		return items;
	}

	public void setItems(ArrayList<WorkType> items) {
		// Keeps the given list itself, not a copy.
		this.items = items;
	}

	public static class ViewHolder {
		View check;
		TextView label;
	}

}
