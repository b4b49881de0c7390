/*
 * Multi-select list of UnitWord entries in item_list_choose rows. A row shows its mark and blue
 * text when its own entry reports isSelected(), so any number of rows can be highlighted at once.
 * Selection state lives only in the entries, not in the adapter, and a change to an entry shows
 * only after a redraw.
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
import com.altaro.boss.model.UnitWord;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class SelectableListAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;

    private LayoutInflater inflater;

    private ArrayList<UnitWord> items;

    public SelectableListAdapter(Context context) {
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
            holder.markView = convertView.findViewById(R.id.v_ischoosed);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Gray text and a hidden mark are written on every bind, then overridden for selected
        // entries, so a recycled row never keeps an old highlight.
        holder.markView.setVisibility(View.GONE);
        holder.textView.setTextColor(resources.getColor(R.color.boss_gray_text));
        // The name is set before the selection test, since only the color and the mark depend on
        // isSelected().
        holder.textView.setText(items.get(i).getName());
        if (items.get(i).isSelected()) {
            holder.markView.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(resources.getColor(R.color.boss_blue_text));
        }
        return convertView;
    }

    public ArrayList<UnitWord> getItems() {
        return items;
    }

    /**
     * Stores the caller's list by reference, so selection changes the caller makes to its entries
     * appear on the next redraw.
     */
    public void setItems(ArrayList<UnitWord> items) {
        this.items = items;
    }

    public static class ViewHolder {
        View markView;
        TextView textView;
    }

}
