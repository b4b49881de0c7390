/*
 * Feeds a list view of banks as check rows, one row per bank in the held list, each showing the
 * bank's name with a box ticked from its flag. The list is kept by reference, so flags changed on
 * the list from getData show on the next redraw.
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
import com.altaro.boss.model.Bank;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * List of banks to choose from. Each row's box mirrors the bank's isChecked flag.
 */
public class BankAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<Bank> items;
    private int defaultIndex = 1;

    /**
     * Starts with an empty list, so no rows show until setData is called.
     */
    public BankAdapter(Context context) {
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

    public static class CheckHolder {
        CheckBox checkBox;
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckHolder holder;
        // Row views are inflated once and then reused; the holder tag spares looking up the two
        // children on every draw.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_list_choose_check, parent, false);
            holder = new CheckHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
            holder.label = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (CheckHolder) convertView.getTag();
        }

        // A reused row still holds the box state and text colour of the bank it last showed, so
        // both are reset before this bank's flag is applied; otherwise an unchecked bank could
        // appear ticked.
        holder.checkBox.setChecked(false);
        holder.label.setTextColor(resources.getColor(R.color.boss_gray_text));

        if (items.get(position).isChecked()) {
            holder.checkBox.setChecked(true);
        }

        // The box only displays the state and takes no taps itself.
        holder.checkBox.setClickable(false);

        holder.label.setText(items.get(position).getName());

        return convertView;
    }

    public ArrayList<Bank> getData() {
        return items;
    }

    /**
     * Swaps the list without redrawing, so callers refresh the list view themselves.
     */
    public void setData(ArrayList<Bank> items) {
        this.items = items;
    }
}
