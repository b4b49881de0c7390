/*
 * Single-choice list of Region2 entries in item_list_choose rows. The row at selectedIndex is
 * marked with the v_ischoosed view and blue text. Each label is the entry's name, preceded by the
 * "all" string when its rank is below allLimit. The state lives in three fields set from outside
 * (items, selectedIndex and allLimit), and getView reads all three on every bind.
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
import com.altaro.boss.model.Region2;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class FilterItemAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;

    private LayoutInflater inflater;

    /**
     * Held by reference from setItems; getItems returns the same list.
     */
    private ArrayList<Region2> items;

    /**
     * Defaults to the first row; an index past the end marks no row.
     */
    private int selectedIndex = 0;
    /**
     * Threshold compared against getRank(); for example, setAllLimit(2) would prefix ranks 0 and
     * 1.
     */
    private int allLimit = 1;

    public FilterItemAdapter(Context context) {
        super();
        this.context = context;
        this.resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        AppUtils.initContext(this.context);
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

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_choose, viewGroup, false);
            holder = new ViewHolder();
            // The holder's divider field holds the v_ischoosed view, the same view the other
            // choose lists use as their check mark.
            holder.divider = convertView.findViewById(R.id.v_ischoosed);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset before the selection test so a recycled row drops an earlier highlight.
        holder.divider.setVisibility(View.GONE);
        holder.textView.setTextColor(resources.getColor(R.color.boss_gray_text));
        if (i == selectedIndex) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(resources.getColor(R.color.boss_blue_text));
        }
        // Ranks below allLimit get the "all" prefix. With the default limit of 1, a rank of 0
        // reads as "all" followed by the name.
        if (items.get(i).getRank() < allLimit)
            holder.textView.setText(context.getString(R.string.boss_all) + items.get(i).getName());
        else
            holder.textView.setText(items.get(i).getName());
        return convertView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setAllLimit(int allLimit) {
        this.allLimit = allLimit;
    }

    public ArrayList<Region2> getItems() {
        return items;
    }

    public void setItems(ArrayList<Region2> items) {
        this.items = items;
    }

    public static class ViewHolder {
        View divider;
        TextView textView;
    }

}
