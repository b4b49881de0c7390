/*
 * Renders WorkType entries as item_list_choose_area rows. Each row has a badge counting the
 * selected entries that belong to it, and the row at selectedPosition gets a highlighted
 * background. Rows come from setItems and the selection from setSelectedItems, and getView
 * recounts each badge against the selection on every bind. None of the setters refreshes the list
 * by itself.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;

    private LayoutInflater inflater;

    private ArrayList<WorkType> items;
    /**
     * Selected entries, matched to rows by their groupId. It starts empty, so every badge stays
     * hidden until setSelectedItems is called.
     */
    ArrayList<WorkType> selectedItems = new ArrayList<>();
    /**
     * Index of the highlighted row, defaulting to the first; it is public as well as exposed
     * through the getter and setter.
     */
    public int selectedPosition = 0;

    public AreaAdapter(Context context) {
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
            convertView = inflater.inflate(R.layout.item_list_choose_area, viewGroup, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.badgeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_num);
            holder.badgeIcon = (ImageView) convertView.findViewById(R.id.iv_num);
            holder.badgeCount = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WorkType workType = items.get(i);
        int num = 0;

        // Counts the selected entries whose getGroupId() equals this row's getId(). For example,
        // selected groupIds 3, 3, 5 give row id 3 a badge of 2 and row id 4 none. The work per
        // bind grows with the size of the selection.
        for (int j = 0; j < selectedItems.size(); j++) {
            if (workType.getId() == selectedItems.get(j).getGroupId())
                num ++;
        }

        holder.nameView.setText(workType.getName());

        // Hidden first on every bind so a recycled row that had a badge loses it when its new
        // count is 0.
        holder.badgeLayout.setVisibility(View.GONE);
        if (num > 0) {
            holder.badgeLayout.setVisibility(View.VISIBLE);
            holder.badgeCount.setText(num+"");
        }

        // The selected row gets a plain color background and every other row the drawable; the
        // else branch resets recycled rows.
        if (selectedPosition == i) {
            convertView.setBackgroundResource(R.color.boss_white);
        } else
            convertView.setBackgroundResource(R.drawable.boss_item_white_bg);

        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setItems(ArrayList<WorkType> items) {
        this.items = items;
    }

    public void setSelectedItems(ArrayList<WorkType> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public static class ViewHolder {
        public TextView nameView;
        public RelativeLayout badgeLayout;
        public ImageView badgeIcon;
        public TextView badgeCount;
    }

}
