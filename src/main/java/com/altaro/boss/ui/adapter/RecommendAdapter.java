/*
 * Shows recommended products as rows of item_recommend_in_detail, each with a title, up to three
 * work-type tags and a formatted created time. Recycled views keep their child views in a
 * RecommendViewHolder tag. The tag layout is emptied before each bind so tags from a previous
 * product do not pile up. setItems swaps in the caller's list by reference and getItems returns
 * that same list; neither refreshes the view.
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
import com.altaro.boss.model.ProductInfo;
import com.altaro.boss.views.TagTextViewLayout;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<ProductInfo> items;

    public RecommendAdapter(Context activity) {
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
        RecommendViewHolder holder;
        // A layout is inflated only when no recycled view is given; otherwise the cached holder is
        // reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recommend_in_detail, parent, false);
            holder = new RecommendViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tagLayout = (TagTextViewLayout) convertView.findViewById(R.id.v_tag);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        ProductInfo item = items.get(position);
        holder.titleText.setText(item.getTitle());
        // Cleared on every bind because a recycled row still holds the previous item's tag views.
        holder.tagLayout.removeAllViews();
        // A null work-type name leaves the row with no tags.
        if (item.getWorkTypesName() != null) {
            // show at most three tags
            String[] tags = item.getWorkTypesName().split("、");
            // The name is split on the ideographic comma; for example A、B、C、D gives four pieces,
            // and only A, B and C become tag views.
            for (int p = 0; p < tags.length && p < 3; p++) {
                TextView textView = new TextView(context);
                textView.setText(tags[p]);
                holder.tagLayout.addView(textView);
            }
        }
        holder.timeText.setText(com.altaro.boss.utils.AppUtils.formatTime(item.getCreatedAt()));
        return convertView;
    }

    /**
     * Stores the caller's list itself; no refresh is triggered.
     */
    public void setItems(ArrayList<ProductInfo> items) {
        this.items = items;
    }

    public ArrayList<ProductInfo> getItems() {
        return items;
    }

    public static class RecommendViewHolder {
        TextView titleText;
        TagTextViewLayout tagLayout;
        TextView timeText;
    }
}
