/*
 * Shows ShopType entries as item_list_choose_check rows, each with a checkbox and a name; the
 * check state is read from each entry's isChecked(). The list starts empty and setItems replaces
 * it wholesale; getItems hands back that same list.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.ShopType;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class CheckListAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;

    private LayoutInflater inflater;

    /**
     * The list passed to setItems, held by reference.
     */
    private ArrayList<ShopType> items;

    public CheckListAdapter(Context context) {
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
            convertView = inflater.inflate(R.layout.item_list_choose_check, viewGroup, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Cleared first so a recycled row that was checked does not keep that state when its new
        // entry is unchecked; the end result matches isChecked().
        holder.checkBox.setChecked(false);
        holder.textView.setText(items.get(i).getName());
        if (items.get(i).isChecked()) {
            holder.checkBox.setChecked(true);
        }
        return convertView;
    }

    public ArrayList<ShopType> getItems() {
        return items;
    }

    public void setItems(ArrayList<ShopType> items) {
        this.items = items;
    }

    /**
     * Caches the two child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public CheckBox checkBox;
        public TextView textView;
    }

}
