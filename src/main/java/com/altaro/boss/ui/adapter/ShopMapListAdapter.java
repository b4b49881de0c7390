/*
 * Shows CompanyInfo shops in compact rows inflated from item_list_find_shop_map_data. These rows
 * have no buttons, rating bar or VIP block. The caller sets or extends the backing list, and
 * getView reads it by position. getView reuses a ShopMapViewHolder kept as each recycled row's
 * tag. Each toggled view is set both ways on every bind, since a recycled row keeps the previous
 * shop's state. The adapter installs no click handlers of its own.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class ShopMapListAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    /**
     * Backing list. It starts empty, so getCount is 0 until setItems or addItems supplies shops.
     */
    private ArrayList<CompanyInfo> items;

    @SuppressWarnings("all")
    public ShopMapListAdapter(Context c) {
        this.context = c;
        this.resources = c.getResources();
        this.inflater = LayoutInflater.from(context);
        AppUtils.init(context);
        this.items = new ArrayList();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null. Shop data is reached through getItems().get(position).
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopMapViewHolder holder;
        // Inflates only when no recycled row is offered, without attaching it to the parent, then
        // caches the looked-up children in a holder stored as the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_find_shop_map_data, parent, false);
            holder = new ShopMapViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_dis);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.divider = convertView.findViewById(R.id.v_divider);
            holder.authPersonLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth_person);
            holder.authEnterpriseLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth_enterprice);
            holder.depositLayout = (LinearLayout) convertView.findViewById(R.id.ll_deposit);
            holder.depositIcon = (ImageView) convertView.findViewById(R.id.iv_deposit);
            holder.depositText = (TextView) convertView.findViewById(R.id.tv_deposit);
            convertView.setTag(holder);
        } else {
            holder = (ShopMapViewHolder) convertView.getTag();
        }

        // The CompanyInfo at this position in the live list.
        final CompanyInfo item = items.get(position);

        FrescoHelper.setImage(holder.avatar, FrescoHelper.resolvePath(item.getHeadUrl()));
        holder.title.setText(item.getName());
        // A null address becomes empty text after the tips_address2 label.
        holder.subtitle.setText(resources.getString(R.string.tips_address2) + (item.getAddress() == null ? "" : item.getAddress()));

        // Distance shows only when latitude, longitude and distance are all non-null and
        // non-empty. Unlike the full shop list, the raw distance string is shown with no tips_dis
        // label.
        if (item.getLatitude() == null || item.getLatitude().equals("")
                || item.getLongitude() == null || item.getLongitude().equals("")
                || item.getDistance() == null || item.getDistance().equals("")) {
            holder.distance.setVisibility(View.GONE);
        } else {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(item.getDistance());
        }

        // A null or empty score shows "0" followed by the boss_star string. Otherwise the raw
        // score is used, so "4.5" becomes "4.5" plus boss_star.
        if (item.getScoreNum() == null || item.getScoreNum().equals("")) {
            holder.score.setText("0" + context.getString(R.string.boss_star));
        } else {
            holder.score.setText(item.getScoreNum() + context.getString(R.string.boss_star));
        }

        // Only the last row, at position size - 1, hides its divider. With 2 shops, position 0
        // shows it and position 1 does not.
        if (position < items.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // Both verification badges are set on and off explicitly so recycled rows drop the
        // previous shop's badges.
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
        if (item.getOwner().getStatus() == 0) {
            // getOwner() must not be null. Status 0 hides the badge, 1 is green and 2 is orange,
            // each with formatPrice(amount) plus the boss_yuan text.
            holder.depositLayout.setVisibility(View.GONE);
        } else if (item.getOwner().getStatus() == 1) {
            holder.depositLayout.setVisibility(View.VISIBLE);
            holder.depositLayout.setBackgroundResource(R.drawable.boss_bg_deposit_green);
            holder.depositIcon.setImageResource(R.drawable.boss_icon_deposit_green);
            holder.depositText.setTextColor(context.getResources().getColor(R.color.boss_light_green_text2));
            holder.depositText.setText(AppUtils.formatPrice(item.getOwner().getAmount()) + context.getString(R.string.boss_yuan));
        } else if (item.getOwner().getStatus() == 2) {
            holder.depositLayout.setVisibility(View.VISIBLE);
            holder.depositLayout.setBackgroundResource(R.drawable.boss_bg_deposit_orange);
            holder.depositIcon.setImageResource(R.drawable.boss_icon_deposit_orange);
            holder.depositText.setTextColor(context.getResources().getColor(R.color.boss_orange_text2));
            holder.depositText.setText(AppUtils.formatPrice(item.getOwner().getAmount()) + context.getString(R.string.boss_yuan));
        }

        return convertView;
    }

    /**
     * Keeps the list by reference, so the caller's later edits appear here. A null argument makes
     * getCount throw, and the caller must call notifyDataSetChanged.
     */
    public void setItems(ArrayList<CompanyInfo> items) {
        this.items = items;
    }

    public void addItems(ArrayList<CompanyInfo> items) {
        // Appends into the current list, possibly the caller's own after setItems. The caller must
        // call notifyDataSetChanged for the rows to redraw.
        this.items.addAll(items);
    }

    public ArrayList<CompanyInfo> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

    /**
     * Holds a row's child views, found once at inflation and kept as the row's tag.
     */
    public static class ShopMapViewHolder {
        SimpleDraweeView avatar;
        ImageView receiveIcon;
        TextView title;
        TextView subtitle;
        TextView distance;
        TextView score;
        View divider;
        LinearLayout authPersonLayout;
        LinearLayout authEnterpriseLayout;
        LinearLayout depositLayout;
        ImageView depositIcon;
        TextView depositText;
    }

}
