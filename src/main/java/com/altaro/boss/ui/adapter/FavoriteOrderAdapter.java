/*
 * Shows favorited orders, each row built from a FavoriteItem that wraps an OrderInfo2. getView
 * inflates item_list_order_fav when no recycled view is given, caches the child views in a
 * FavoriteOrderViewHolder tag, then fills the avatar, title, count line, type names and formatted
 * time. The favorite icon reflects isFavorite, and when it is tapped it reports the item and its
 * position to the listener set through setListener. setItems replaces the backing list by
 * reference, addItems appends to it, and getItems hands back that same list, so callers can change
 * favorite state in place and then refresh the list themselves.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.FavoriteItem;
import com.altaro.boss.model.OrderInfo2;

import java.util.ArrayList;

public class FavoriteOrderAdapter extends BaseAdapter {

    /**
     * Called from the favorite icon's click with the row's FavoriteItem and position; nothing is
     * called while no listener is set.
     */
    public interface FavoriteOrderClickListener {
        void onItemClick(FavoriteItem item, int position);
    }

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<FavoriteItem> items;
    private FavoriteOrderClickListener listener;

    public FavoriteOrderAdapter(Context activity) {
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
        FavoriteOrderViewHolder holder;
        // A layout is inflated only when no recycled view is given; otherwise the cached holder is
        // reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_order_fav, parent, false);
            holder = new FavoriteOrderViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.thirdTitleText = (TextView) convertView.findViewById(R.id.tv_thirdtitle);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.iv_control);
            holder.divider = convertView.findViewById(R.id.v_bottom_divider);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteOrderViewHolder) convertView.getTag();
        }
        final FavoriteItem item = items.get(position);
        // The icon is set in both branches so a recycled row never keeps the previous item's
        // favorite state.
        if (item.isFavorite()) {
            holder.favoriteIcon.setImageResource(R.drawable.boss_icon_fav_yes);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.boss_icon_fav_no);
        }
        // Hidden first and shown only for order status 9, so a recycled row always starts from a
        // known state.
        holder.receiveIcon.setVisibility(View.GONE);
        OrderInfo2 order = item.getOrder();
        if (order.getStatus() == 9) {
            holder.receiveIcon.setVisibility(View.VISIBLE);
        }
        // The head URL goes through FrescoHelper.resolvePath before it is loaded into the avatar.
        FrescoHelper.setImage(holder.avatar, FrescoHelper.resolvePath(order.getHeadUrl()));
        holder.titleText.setText(order.getTitle());
        // -1 means no number is set; it is shown as 0
        holder.subtitleText.setText(context.getString(R.string.tips_num)
                + (order.getNum() == -1 ? 0 : order.getNum())
                + (order.getNumSuffix() != null ? order.getNumSuffix() : ""));
        holder.thirdTitleText.setText(order.getTypeNames());
        holder.timeText.setText(com.altaro.boss.utils.AppUtils.formatTime(order.getTime()));
        // A new listener is attached on every bind so it captures this row's item and position
        // rather than those of the row the view was recycled from.
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });

        // Every row but the last shows a divider; for example, with 4 items, positions 0 to 2 show
        // one and position 3 does not.
        if (position < items.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Stores the given list itself; the adapter does not call notifyDataSetChanged.
     */
    public void setItems(ArrayList<FavoriteItem> items) {
        this.items = items;
    }

    public void addItems(ArrayList<FavoriteItem> items) {
        this.items.addAll(items);
    }

    /**
     * Returns the live backing list, not a copy, so edits through it change what getView shows.
     */
    public ArrayList<FavoriteItem> getItems() {
        return items;
    }

    /**
     * May be null, in which case icon taps do nothing.
     */
    public void setListener(FavoriteOrderClickListener listener) {
        this.listener = listener;
    }

    public static class FavoriteOrderViewHolder {
        SimpleDraweeView avatar;
        ImageView receiveIcon;
        TextView titleText;
        TextView subtitleText;
        TextView thirdTitleText;
        TextView timeText;
        ImageView favoriteIcon;
        View divider;
    }
}
