/*
 * Offers six fixed sort options as a single-choice list, with each label taken from a string
 * resource picked by position. No item list is held. The row at selectedIndex shows an indicator
 * and blue text. setSelectedIndex only stores the choice, and the caller must redraw the adapter
 * for the change to show.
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
import com.altaro.boss.utils.AppUtils;

public class SortOptionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private int selectedIndex = 0;
    private int defaultIndex = 1;

    public SortOptionAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);

        AppUtils.init(this.context);
    }

    /**
     * Fixed at six to match positions 0 to 5, which getView labels. If this count is raised
     * without adding a branch, the new rows keep a recycled row's old text or the layout's default
     * text.
     */
    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class OptionHolder {
        View indicator;
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_choose, parent, false);
            holder = new OptionHolder();
            holder.indicator = convertView.findViewById(R.id.v_ischoosed);
            holder.label = (TextView) convertView.findViewById(R.id.tv_content);

            convertView.setTag(holder);
        } else {
            holder = (OptionHolder) convertView.getTag();
        }

        // Both parts of the look are reset first because rows are recycled and may still show the
        // highlight of another position.
        holder.indicator.setVisibility(View.GONE);
        holder.label.setTextColor(resources.getColor(R.color.boss_gray_text));
        if (position == selectedIndex) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.label.setTextColor(resources.getColor(R.color.boss_blue_text));
        }

        // The position fixes the label: 0 creation time, 1 read times, 2 call times, 3 nearest, 4
        // deposit and 5 authenticated, each read from a string resource.
        if (position == 0) {
            holder.label.setText(context.getString(
                    R.string.boss_find_order_sort_by_createtime));
        } else if (position == 1) {
            holder.label.setText(context.getString(
                    R.string.boss_find_order_sort_by_readtimes));
        } else if (position == 2) {
            holder.label.setText(context.getString(
                    R.string.boss_find_order_sort_by_calltimes));
        } else if (position == 3) {
            holder.label.setText(context.getString(
                    R.string.boss_order_by_nearest));
        } else if (position == 4) {
            holder.label.setText(context.getString(
                    R.string.boss_order_by_deposit));
        } else if (position == 5) {
            holder.label.setText(context.getString(
                    R.string.boss_order_by_authenticated));
        }

        return convertView;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
