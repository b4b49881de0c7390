/*
 * Shows CompanyInfo shops in an AdapterView, one row per shop, each inflated from
 * item_list_find_shop. A row carries the name, address, distance, a score with a rating bar,
 * verification and deposit badges, and either a VIP block or an overflow block. The caller sets or
 * extends the backing list, and getView reads it by position. getView reuses the ShopViewHolder
 * kept as each recycled row's tag. Every toggled view is set explicitly on each bind, because a
 * recycled row still carries the previous shop's state. Enter-shop taps go to the listener from
 * setListener, with the shop and its position.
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
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.MyRatingBar;

import java.util.ArrayList;

public class ShopListAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    /**
     * Backing list. It starts empty and is replaced by reference in setItems, so it can be the
     * caller's own list.
     */
    private ArrayList<CompanyInfo> items;
    /**
     * Optional. While it is null, enter-shop taps do nothing.
     */
    private OnEnterShopClickListener listener;

    @SuppressWarnings("all")
    public ShopListAdapter(Context c) {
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
        // The id equals the position, so it shifts when shops are inserted or removed above a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopViewHolder holder;
        // Inflates a new row only when none is free for reuse. The AdapterView attaches the
        // returned view, hence attachToRoot false. The row's children are looked up once and
        // cached in the holder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_find_shop, parent, false);
            holder = new ShopViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_dis);
            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.ratingBar = (MyRatingBar) convertView.findViewById(R.id.rb_score);
            holder.enterShopButton = (Button) convertView.findViewById(R.id.btn_enter_shop);
            holder.overflowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_overflow);
            holder.vipLayout = (RelativeLayout) convertView.findViewById(R.id.rl_vip);
            holder.divider = convertView.findViewById(R.id.v_divider);
            holder.authPersonLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth_person);
            holder.authEnterpriseLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth_enterprice);
            holder.depositLayout = (LinearLayout) convertView.findViewById(R.id.ll_deposit);
            holder.depositIcon = (ImageView) convertView.findViewById(R.id.iv_deposit);
            holder.depositText = (TextView) convertView.findViewById(R.id.tv_deposit);
            convertView.setTag(holder);
        } else {
            // Recycled row: its cached holder is reused and every field below is overwritten for
            // the new shop.
            holder = (ShopViewHolder) convertView.getTag();
        }

        // Final so the click listener below captures this row's shop.
        final CompanyInfo item = items.get(position);

        FrescoHelper.setImage(holder.avatar, FrescoHelper.resolvePath(item.getHeadUrl()));
        holder.title.setText(item.getName());
        // A null address becomes empty text, so only the tips_address2 label shows.
        holder.subtitle.setText(resources.getString(R.string.tips_address2)
                + (item.getAddress() == null ? "" : item.getAddress()));

        // Distance shows, prefixed by tips_dis, only when latitude, longitude and distance are all
        // non-null and non-empty. The null tests come first so equals is never called on null.
        if (item.getLatitude() == null || item.getLatitude().equals("")
                || item.getLongitude() == null || item.getLongitude().equals("")
                || item.getDistance() == null || item.getDistance().equals("")) {
            holder.distance.setVisibility(View.GONE);
        } else {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(resources.getString(R.string.tips_dis) + item.getDistance());
        }

        // A null or empty score gives a zero rating and the text "0.0". Otherwise the bar gets the
        // value from AppUtils.parseScore while the label shows the raw string, so "4.5" appears
        // exactly as received.
        if (item.getScoreNum() == null || item.getScoreNum().equals("")) {
            holder.ratingBar.setRating(0f);
            holder.score.setText("0.0");
        } else {
            holder.ratingBar.setRating(AppUtils.parseScore(item.getScoreNum()));
            holder.score.setText(item.getScoreNum());
        }

        // Replaced on every bind so a recycled button reports the current shop. The listener field
        // is read only when the button is tapped.
        holder.enterShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEnterShop(item, position);
                }
            }
        });

        // The last row hides its divider. With a single shop, position 0 equals size - 1, so no
        // divider is drawn.
        if (position < items.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // Both badges are set on and off explicitly so recycled rows do not keep the previous
        // shop's badges.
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
            // both with formatPrice(amount) plus the boss_yuan text.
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

        //设置vip状态
        if (item.isVip()) {
            // The VIP and overflow blocks are exclusive: a VIP shop shows only the VIP block, and
            // any other shop shows only the overflow block.
            holder.overflowLayout.setVisibility(View.GONE);
            holder.vipLayout.setVisibility(View.VISIBLE);
        } else {
            holder.overflowLayout.setVisibility(View.VISIBLE);
            holder.vipLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Keeps the given list by reference, with no copy and no notifyDataSetChanged call. A null
     * argument makes getCount throw.
     */
    public void setItems(ArrayList<CompanyInfo> items) {
        this.items = items;
    }

    public void addItems(ArrayList<CompanyInfo> items) {
        // Appends into the current list, which may be the caller's own list after setItems. The
        // caller must call notifyDataSetChanged to redraw.
        this.items.addAll(items);
    }

    public ArrayList<CompanyInfo> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

    public void setListener(OnEnterShopClickListener listener) {
        this.listener = listener;
    }

    public interface OnEnterShopClickListener {
        /**
         * Receives enter-shop taps with the bound shop and the position it had when the row was
         * bound.
         */
        void onEnterShop(CompanyInfo item, int position);
    }

    /**
     * Holds a row's child views, found once at inflation and kept as the row's tag.
     */
    public static class ShopViewHolder {
        SimpleDraweeView avatar;
        ImageView receiveIcon;
        TextView title;
        TextView subtitle;
        TextView distance;
        TextView score;
        MyRatingBar ratingBar;
        Button enterShopButton;
        RelativeLayout overflowLayout;
        RelativeLayout vipLayout;
        View divider;
        LinearLayout authPersonLayout;
        LinearLayout authEnterpriseLayout;
        LinearLayout depositLayout;
        ImageView depositIcon;
        TextView depositText;
    }
}
