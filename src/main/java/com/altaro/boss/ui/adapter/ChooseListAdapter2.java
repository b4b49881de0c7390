/*
 * Shows a single-choice list of activity type names. The row at selectedIndex gets a visible
 * indicator and blue text, while other rows get gray text and a hidden indicator. The list comes
 * from setItems and the choice from setSelectedIndex. Neither call redraws the list, so the caller
 * refreshes the adapter after changing them.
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
import com.altaro.boss.model.ActivityType;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class ChooseListAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<ActivityType> items;
    /**
     * Starts at 0, so the first row is marked until setSelectedIndex changes it.
     */
    private int selectedIndex = 0;
    private int defaultIndex = 1;

    public ChooseListAdapter2(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();

        AppUtils.init(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class ChooseHolder {
        View indicator;
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChooseHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_choose, parent, false);
            holder = new ChooseHolder();
            holder.indicator = convertView.findViewById(R.id.v_ischoosed);
            holder.label = (TextView) convertView.findViewById(R.id.tv_content);

            convertView.setTag(holder);
        } else {
            holder = (ChooseHolder) convertView.getTag();
        }

        // The selection look is reset before it is applied because a recycled row may still carry
        // the highlight from an earlier position.
        holder.indicator.setVisibility(View.GONE);
        holder.label.setTextColor(resources.getColor(R.color.boss_gray_text));
        if (position == selectedIndex) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.label.setTextColor(resources.getColor(R.color.boss_blue_text));
        }

        holder.label.setText(items.get(position).getName());

        return convertView;
    }

    /**
     * Any int is accepted; a value outside 0 to getCount()-1 leaves every row unmarked.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Returns the live list, so changes made through it show on the next redraw.
     */
    public ArrayList<ActivityType> getItems() {
        return items;
    }

    public void setItems(ArrayList<ActivityType> items) {
        this.items = items;
    }
}
