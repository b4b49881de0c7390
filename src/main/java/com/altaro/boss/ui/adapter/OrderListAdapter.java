/*
 * Shows a list of OrderInfo2 purchase orders in an AdapterView, one row per order, each inflated
 * from item_list_find_order. The caller fills the backing list through setItems or addItems, and
 * getView reads it by position. getView reuses the OrderViewHolder stored on each recycled row, so
 * child views are looked up once per inflated row. Every toggled view is set both visible and gone
 * on each bind, because a recycled row keeps whatever the previous order left on it. Taps on the
 * negotiate button go to the listener registered through setListener, together with the row's
 * order and position.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    /**
     * Backing list. It starts empty, so getCount returns 0 before any data arrives, and setItems
     * later shares the caller's list by reference.
     */
    private ArrayList<OrderInfo2> items;
    /**
     * Optional. While it is null, negotiate taps do nothing.
     */
    private OnNegotiateClickListener listener;

    /**
     * 采购订单适配器
     *
     * @param c 上下文
     */
    public OrderListAdapter(Context c) {
        this.context = c;
        this.resources = c.getResources();
        this.inflater = LayoutInflater.from(context);
        AppUtils.init(context);
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null. Row data is reached through getItems().get(position) instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an order's id shifts when rows are inserted or removed
        // above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        // No row is free for reuse, so one is inflated. It takes the parent's layout params but is
        // not attached, because the AdapterView attaches the returned view itself. Its children
        // are then cached in a holder kept as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_find_order, parent, false);
            holder = new OrderViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.thirdTitle = (TextView) convertView.findViewById(R.id.tv_thirdtitle);
            holder.fourthTitle = (TextView) convertView.findViewById(R.id.tv_fourthtitle);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_dis);
            holder.negotiateButton = (Button) convertView.findViewById(R.id.btn_negotiate);
            holder.overflowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_overflow);
            holder.divider = convertView.findViewById(R.id.v_divider);
            holder.authPersonLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth_person);
            holder.authEnterpriseLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth_enterprice);
            holder.depositLayout = (LinearLayout) convertView.findViewById(R.id.ll_deposit);
            holder.depositIcon = (ImageView) convertView.findViewById(R.id.iv_deposit);
            holder.depositText = (TextView) convertView.findViewById(R.id.tv_deposit);
            convertView.setTag(holder);
        } else {
            // Recycled row: the holder stored as the tag at inflation already holds its child
            // views, so no findViewById calls are repeated.
            holder = (OrderViewHolder) convertView.getTag();
        }

        // The item is final so the click listener below captures this row's order instead of
        // re-reading the list when tapped.
        final OrderInfo2 item = items.get(position);
        FrescoHelper.setImage(holder.avatar, FrescoHelper.resolvePath(item.getHeadUrl()));
        // Status 4 shows the receive icon. Any other status hides it, which also clears an icon
        // left by a recycled row.
        if (item.getStatus() == 4) {
            holder.receiveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.receiveIcon.setVisibility(View.GONE);
        }
        holder.title.setText(context.getString(R.string.tips_purchase) + item.getPurchaseName());
        // A count of -1 is shown as 0 and a null unit as nothing. For example, num -1 with unit
        // "kg" gives the tips_num text followed by "0kg".
        holder.subtitle.setText(context.getString(R.string.tips_num)
                + (item.getNum() == -1 ? 0 : item.getNum()) + (item.getUnit() != null ? item.getUnit() : ""));
        holder.thirdTitle.setText(item.getTypeNames());
        holder.fourthTitle.setText(AppUtils.formatDisplay(item.getPublishTime()));

        // The distance label shows only when latitude, longitude and distance are all non-null and
        // non-empty. Each null test comes before its equals call, so short-circuiting prevents a
        // NullPointerException.
        if (item.getLatitude() == null || item.getLatitude().equals("") || item.getLongitude() == null
                || item.getLongitude().equals("") || item.getDistance() == null || item.getDistance().equals("")) {
            holder.distance.setVisibility(View.GONE);
        } else {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(resources.getString(R.string.tips_dis) + item.getDistance());
        }

        // A fresh click listener is set on every bind so a recycled button reports the current
        // row. The listener field is read at tap time, so a listener set after binding still
        // receives taps.
        holder.negotiateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegotiate(item, position);
                }
            }
        });

        // Only the last row hides its divider. With 3 orders, positions 0 and 1 show it and
        // position 2 (size - 1) does not.
        if (position < items.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // Both verification badges are switched on or off explicitly, so a recycled row never
        // keeps the previous order's badge.
        if (item.isPersonAuth()) {
            holder.authPersonLayout.setVisibility(View.VISIBLE);
        } else {
            holder.authPersonLayout.setVisibility(View.GONE);
        }

        if (item.isEnterpriseAuth()) {
            holder.authEnterpriseLayout.setVisibility(View.VISIBLE);
        } else {
            holder.authEnterpriseLayout.setVisibility(View.GONE);
        }

        //设置保证金状态展示信息
        if (item.getDeposit().getStatus() == 0) {
            // getDeposit() is dereferenced without a null check, so every order must carry a
            // deposit object. Status 0 hides the badge.
            holder.depositLayout.setVisibility(View.GONE);
        } else if (item.getDeposit().getStatus() == 1) {
            // Status 1 draws the green badge and status 2 the orange one. Each shows the amount
            // from AppUtils.formatPrice followed by the boss_yuan string.
            holder.depositLayout.setVisibility(View.VISIBLE);
            holder.depositLayout.setBackgroundResource(R.drawable.boss_bg_deposit_green);
            holder.depositIcon.setImageResource(R.drawable.boss_icon_deposit_green);
            holder.depositText.setTextColor(context.getResources().getColor(R.color.boss_light_green_text2));
            holder.depositText.setText(AppUtils.formatPrice(item.getDeposit().getAmount()) + context.getString(R.string.boss_yuan));
        } else if (item.getDeposit().getStatus() == 2) {
            holder.depositLayout.setVisibility(View.VISIBLE);
            holder.depositLayout.setBackgroundResource(R.drawable.boss_bg_deposit_orange);
            holder.depositIcon.setImageResource(R.drawable.boss_icon_deposit_orange);
            holder.depositText.setTextColor(context.getResources().getColor(R.color.boss_orange_text2));
            holder.depositText.setText(AppUtils.formatPrice(item.getDeposit().getAmount()) + context.getString(R.string.boss_yuan));
        }

        return convertView;
    }

    /**
     * Keeps the given list by reference, so later changes to the caller's list appear here, and a
     * null argument makes getCount throw. Nothing here calls notifyDataSetChanged, so the caller
     * must call it to redraw.
     */
    public void setItems(ArrayList<OrderInfo2> items) {
        this.items = items;
    }

    public void addItems(ArrayList<OrderInfo2> items) {
        // Appends into the current list, which is the caller's own list once setItems has been
        // used. The caller still has to call notifyDataSetChanged.
        this.items.addAll(items);
    }

    public ArrayList<OrderInfo2> getItems() {
        // Returns the live list, not a copy, so edits made through it change what the adapter
        // shows.
        return items;
    }

    public void setListener(OnNegotiateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives negotiate taps with the bound order and the position it had when the row was bound.
     */
    public interface OnNegotiateClickListener {
        void onNegotiate(OrderInfo2 item, int position);
    }

    /**
     * Holds a row's child views, found once when the row is inflated and kept as that row's tag.
     */
    public static class OrderViewHolder {

        SimpleDraweeView avatar;
        ImageView receiveIcon;
        TextView title;
        TextView subtitle;
        TextView thirdTitle;
        TextView fourthTitle;
        TextView distance;
        Button negotiateButton;
        RelativeLayout overflowLayout;
        View divider;
        LinearLayout authPersonLayout;
        LinearLayout authEnterpriseLayout;
        LinearLayout depositLayout;
        ImageView depositIcon;
        TextView depositText;
    }
}
