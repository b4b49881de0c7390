/*
 * Single-choice list of ShopType entries in item_list_choose rows. The row at selectedIndex shows
 * its check mark and blue text; every other row is gray with the mark hidden. Each label is the
 * entry's name, preceded by the "all" string when the entry's rank is below limit.
 * setSelectedIndex and setLimit only store values, so the list reflects them on its next redraw.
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
import com.altaro.boss.model.ShopType;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class ChooseListAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;

    private LayoutInflater inflater;

    private ArrayList<ShopType> items;

    /**
     * Starts on the first row; a value outside 0 to getCount()-1 leaves every row unmarked.
     */
    private int selectedIndex = 0;
    /**
     * Rank threshold for the prefix; the default of 1 applies it to rank 0 only.
     */
    private int limit = 1;

    public ChooseListAdapter(Context context) {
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
            holder.checkMark = convertView.findViewById(R.id.v_ischoosed);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset to the unselected look before the index test, since convertView may come from a
        // row that was selected.
        holder.checkMark.setVisibility(View.GONE);
        holder.textView.setTextColor(resources.getColor(R.color.boss_gray_text));
        if (i == selectedIndex) {
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(resources.getColor(R.color.boss_blue_text));
        }
        // Ranks below limit get the "all" prefix. With the default limit of 1, a rank of 0 reads
        // as "all" followed by the name; setLimit moves that threshold.
        if (items.get(i).getRank() < limit)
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

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ArrayList<ShopType> getItems() {
        return items;
    }

    /**
     * Stores the reference without resetting selectedIndex, so the old index may point at a
     * different entry, or past the end of a shorter list.
     */
    public void setItems(ArrayList<ShopType> items) {
        this.items = items;
    }

    public static class ViewHolder {
        View checkMark;
        TextView textView;
    }

}
