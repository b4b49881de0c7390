/*
 * Binds a list of ItemInfo entries to item_list_activity rows. Each row shows an image, a title,
 * joined, needed and remaining counts with a progress bar, and an action button. The list starts
 * empty: setItems replaces it, addItems appends to whichever list is current, and getView reads it
 * by position. Taps on a row's button go to the OnActionListener given to setListener; while that
 * is null, taps do nothing. Rows are recycled, and each one carries its ViewHolder in its tag.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.ItemInfo;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class ActivityListAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;

    /**
     * Holds the list given to setItems, not a copy, so changes the caller makes show up here and
     * addItems writes into the caller's list.
     */
    private ArrayList<ItemInfo> items;

    private OnActionListener listener;

    public ActivityListAdapter(Context context) {
        super();
        this.context = context;
        this.resources = context.getResources();
        inflater = LayoutInflater.from(context);

        AppUtils.initContext(this.context);
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for every position; row data is reached through getItems() instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // Only a freshly inflated row looks up its child views; a recycled row brings its
        // ViewHolder in its tag, so the layout must keep all eight ids.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_activity, viewGroup, false);
            holder = new ViewHolder();
            holder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_activity);
            holder.joinedView = (TextView) convertView.findViewById(R.id.tv_has_join);
            holder.needView = (TextView) convertView.findViewById(R.id.tv_need);
            holder.lastView = (TextView) convertView.findViewById(R.id.tv_last);
            holder.actionButton = (Button) convertView.findViewById(R.id.btn_action);
            holder.dividerView = convertView.findViewById(R.id.v_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ItemInfo item = items.get(position);

        FrescoHelper.setImage(holder.thumbnail, FrescoHelper.resolvePath(item.getFirstImage()));
        holder.titleView.setText(item.getTitle());
        // The joined count is getStageNum() minus getLastNum(), so getLastNum() is read as how many
        // are still missing.
        holder.joinedView.setText(item.getStageNum()-item.getLastNum()+"");
        holder.needView.setText(item.getStageNum()+"");
        holder.lastView.setText(item.getLastNum()+"");
        // Integer percentage, truncated: stageNum 8 and lastNum 3 give 5*100/8 = 62. A getStageNum() of
        // 0 throws ArithmeticException here.
        holder.progressBar.setProgress((item.getStageNum()-item.getLastNum())*100/item.getStageNum());
        // A new listener is set on every bind so a recycled button reports the item and position
        // it now shows, not the ones it was first bound to.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onActionClick(item, position);
            }
        });

        // Only the last row hides its divider: with 4 items, positions 0 to 2 show it and position
        // 3 does not. Both branches are needed because a recycled row may arrive in either state.
        if (position < items.size() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Swaps the list reference only; nothing here triggers a refresh, so notifyDataSetChanged must
     * follow for the list to redraw.
     */
    public void setItems(ArrayList<ItemInfo> items) {
        this.items = items;
    }

    /**
     * Appends to the current list, which after setItems is the caller's own list.
     */
    public void addItems(ArrayList<ItemInfo> items) {
        this.items.addAll(items);
    }

    public ArrayList<ItemInfo> getItems() {
        return items;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder {
        SimpleDraweeView thumbnail;
        TextView titleView;
        ProgressBar progressBar;
        TextView joinedView;
        TextView needView;
        TextView lastView;
        Button actionButton;
        View dividerView;
    }

    /**
     * Callback for the row button, given the bound ItemInfo and its position.
     */
    public interface OnActionListener {
        public void onActionClick(ItemInfo item, int position);
    }

}
