/*
 * Fixed six-row, single-choice list of sort orders drawn with item_list_choose. Indexes 0 to 5 are
 * normal, nearest, score times, score, deposit and authenticated, in that order. The row at
 * selectedIndex gets the check mark and blue text. The index a caller stores through
 * setSelectedIndex is the same index that picks the label, so callers must map positions 0 to 5 to
 * these orders in this sequence.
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

public class ExtendedSortOrderAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;

    private int selectedIndex = 0;
    private int defaultIndex = 1;

    public ExtendedSortOrderAdapter(Context context) {
        super();
        this.context = context;
        this.resources = context.getResources();
        inflater = LayoutInflater.from(context);
        AppUtils.initContext(this.context);
    }

    @Override
    public int getCount() {
        // Fixed at six to match the six label branches in getView; a larger count would leave the
        // extra rows with whatever text the recycled view already held.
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

        // The mark and the color are reset on each bind because the recycled row may have been the
        // selected one.
        holder.checkMark.setVisibility(View.GONE);
        holder.textView.setTextColor(resources.getColor(R.color.boss_gray_text));
        if (i == selectedIndex) {
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(resources.getColor(R.color.boss_blue_text));
        }
        if (i == 0)
            holder.textView.setText(context.getString(R.string.boss_order_normal));
        else if (i == 1)
            holder.textView.setText(context.getString(R.string.boss_order_by_nearest));
        else if (i == 2)
            holder.textView.setText(context.getString(R.string.boss_order_by_score_times));
        else if (i == 3)
            holder.textView.setText(context.getString(R.string.boss_order_by_score));
        else if (i == 4)
            holder.textView.setText(context.getString(R.string.boss_order_by_deposit));
        else if (i == 5)
            holder.textView.setText(context.getString(R.string.boss_order_by_authenticated));
        return convertView;
    }

    /**
     * Only stores the index; the list must be redrawn to move the mark. The default is 0, the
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
