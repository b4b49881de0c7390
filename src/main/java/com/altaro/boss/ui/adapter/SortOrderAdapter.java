/*
 * Fixed five-row, single-choice list of sort orders drawn with item_list_choose. Indexes 0 to 4
 * are normal, by call times, nearest, deposit and authenticated. The row at selectedIndex gets the
 * check mark and blue text. This index order differs from the six-row extended list, where nearest
 * is 1 rather than 2, so the two sets of indexes are not interchangeable.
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

public class SortOrderAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;

    private int selectedIndex = 0;
    private int defaultIndex = 1;

    public SortOrderAdapter(Context context) {
        super();
        this.context = context;
        this.resources = context.getResources();
        inflater = LayoutInflater.from(context);
        AppUtils.initContext(this.context);
    }

    @Override
    public int getCount() {
        // Must equal the number of label branches in getView; 5 covers indexes 0 to 4.
        return 5;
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

        // Each bind resets the mark and the color first because convertView may be a row that was
        // selected.
        holder.checkMark.setVisibility(View.GONE);
        holder.textView.setTextColor(resources.getColor(R.color.boss_gray_text));
        if (i == selectedIndex) {
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(resources.getColor(R.color.boss_blue_text));
        }
        if (i == 0)
            holder.textView.setText(context.getString(R.string.boss_order_normal));
        else if (i == 1)
            holder.textView.setText(context.getString(R.string.boss_order_by_call_times));
        else if (i == 2)
            holder.textView.setText(context.getString(R.string.boss_order_by_nearest));
        else if (i == 3)
            holder.textView.setText(context.getString(R.string.boss_order_by_deposit));
        else if (i == 4)
            holder.textView.setText(context.getString(R.string.boss_order_by_authenticated));
        return convertView;
    }

    /**
     * Only records the index; call notifyDataSetChanged to move the mark. The default is 0, the
     * normal order.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public static class ViewHolder {
        View checkMark;
        TextView textView;
    }

}
