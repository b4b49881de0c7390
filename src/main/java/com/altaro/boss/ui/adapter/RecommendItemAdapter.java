/*
 * Shows recommended orders as rows of item_recommend_in_detail, each with a title, up to three
 * tags and a formatted order time. Recycled views keep their child views in a
 * RecommendItemViewHolder tag. The tag layout is emptied before each bind so tags from a previous
 * order do not pile up. setItems swaps in the caller's list by reference and getItems returns that
 * same list; neither refreshes the view.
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
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.views.TagTextViewLayout;

import java.util.ArrayList;

public class RecommendItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<OrderInfo2> items;

    public RecommendItemAdapter(Context activity) {
        this.context = activity;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        com.altaro.boss.utils.AppUtils.init(context);
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RecommendItemViewHolder holder;
        // A layout is inflated only when no recycled view is given; otherwise the cached holder is
        // reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recommend_in_detail, parent, false);
            holder = new RecommendItemViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tagLayout = (TagTextViewLayout) convertView.findViewById(R.id.v_tag);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (RecommendItemViewHolder) convertView.getTag();
        }
        OrderInfo2 item = items.get(position);
        holder.titleText.setText(item.getTitle());
        // Cleared on every bind because a recycled row still holds the previous item's tag views.
        holder.tagLayout.removeAllViews();
        // A null tag string leaves the row with no tags.
        if (item.getTags() != null) {
            // show at most three tags
            String[] tags = item.getTags().split(",");
            // Tags are split on plain commas; for example "a,b,c,d" gives four pieces, and only a,
            // b and c become tag views.
            for (int p = 0; p < tags.length && p < 3; p++) {
                TextView textView = new TextView(context);
                textView.setText(tags[p]);
                holder.tagLayout.addView(textView);
            }
        }
        holder.timeText.setText(com.altaro.boss.utils.AppUtils.formatTime(item.getTime()));
        return convertView;
    }

    /**
     * Stores the caller's list itself; no refresh is triggered.
     */
    public void setItems(ArrayList<OrderInfo2> items) {
        this.items = items;
    }

    public ArrayList<OrderInfo2> getItems() {
        return items;
    }

    public static class RecommendItemViewHolder {
        TextView titleText;
        TagTextViewLayout tagLayout;
        TextView timeText;
    }
}
