/*
 * Shows a list of WorkItem entries in an AdapterView, one row per entry, each inflated from
 * item_list_find_work. A row carries a title, address, publish time, optional distance,
 * verification and deposit badges, and a reserve button. The caller sets or extends the backing
 * list, and getView reads it by position. getView reuses the WorkViewHolder kept as each recycled
 * row's tag. Every toggled view is set explicitly on each bind, because a recycled row keeps the
 * previous item's state. Reserve taps go to the listener from setListener with the item and its
 * position.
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
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class WorkListAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    /**
     * Backing list. It starts empty and is replaced by reference in setItems, so it can be the
     * caller's own list.
     */
    private ArrayList<WorkItem> items;
    /**
     * Optional. While it is null, reserve taps do nothing.
     */
    private OnReserveClickListener listener;

    /**
     * 工需
     *
     * @param c 上下文
     */
    @SuppressWarnings("all")
    public WorkListAdapter(Context c) {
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
        // Always returns null. Row data is reached through getItems().get(position).
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it shifts when entries are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkViewHolder holder;
        // Inflates a row only when none is offered for reuse. attachToRoot is false because the
        // AdapterView attaches the returned view. The row's children are cached in a holder kept
        // as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_find_work, parent, false);
            holder = new WorkViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.thirdTitle = (TextView) convertView.findViewById(R.id.tv_thirdtitle);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_dis);
            holder.reserveButton = (Button) convertView.findViewById(R.id.btn_reserve);
            holder.overflowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_overflow);
            holder.divider = convertView.findViewById(R.id.v_divider);
            holder.authPersonLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth_person);
            holder.authEnterpriseLayout = (LinearLayout) convertView.findViewById(R.id.ll_auth_enterprice);
            holder.depositLayout = (LinearLayout) convertView.findViewById(R.id.ll_deposit);
            holder.depositIcon = (ImageView) convertView.findViewById(R.id.iv_deposit);
            holder.depositText = (TextView) convertView.findViewById(R.id.tv_deposit);
            convertView.setTag(holder);
        } else {
            // Recycled row: the cached holder is reused and every field below is rebound for the
            // new item.
            holder = (WorkViewHolder) convertView.getTag();
        }
        // Final so the reserve listener below captures this row's item.
        final WorkItem item = items.get(position);

        FrescoHelper.setImage(holder.avatar, FrescoHelper.resolvePath(item.getHeadUrl()));
        // Status 9 shows the receive icon. Any other status hides it, clearing an icon left by a
        // recycled row.
        if (item.getStatus() == 9) {
            holder.receiveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.receiveIcon.setVisibility(View.GONE);
        }

        holder.title.setText(item.getTitle());
        // A null address becomes empty text, so only the tips_address2 label shows.
        holder.subtitle.setText(context.getString(R.string.tips_address2) + (item.getAddress() == null ? "" : item.getAddress()));
        // The publish time is passed through AppUtils.formatDisplay before display.
        holder.thirdTitle.setText(AppUtils.formatDisplay(item.getPublishTime()));

        // Distance shows, prefixed by tips_dis, only when latitude, longitude and distance are all
        // non-null and non-empty. Each null test precedes its equals call to avoid a
        // NullPointerException.
        if (item.getLatitude() == null || item.getLatitude().equals("")
                || item.getLongitude() == null || item.getLongitude().equals("")
                || item.getDistance() == null || item.getDistance().equals("")) {
            holder.distance.setVisibility(View.GONE);
        } else {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(resources.getString(R.string.tips_dis) + item.getDistance());
        }

        // A new listener is set on each bind so a recycled button reports the current item. The
        // listener field is read only when the button is tapped.
        holder.reserveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReserve(item, position);
                }
            }
        });

        // The last row hides its divider. With 4 items, positions 0 to 2 show it and position 3
        // does not.
        if (position < items.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // Both badges are set on and off explicitly so recycled rows do not keep stale badges.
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
            // getDeposit() is dereferenced without a null check, so every item must carry a
            // deposit object. Status 0 hides the badge.
            holder.depositLayout.setVisibility(View.GONE);
        } else if (item.getDeposit().getStatus() == 1) {
            // Status 1 draws the green badge and status 2 the orange one. Each shows the
            // AppUtils.formatPrice amount followed by the boss_yuan string.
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

    public void setItems(ArrayList<WorkItem> items) {
        // Keeps the given list by reference, with no copy and no notifyDataSetChanged call. A null
        // argument makes getCount throw.
        this.items = items;
    }

    public void addItems(ArrayList<WorkItem> items) {
        // Appends into the current list, which may be the caller's own after setItems. The caller
        // must call notifyDataSetChanged to redraw.
        this.items.addAll(items);
    }

    public ArrayList<WorkItem> getItems() {
        // Returns the live list, not a copy, so edits through it change what is shown.
        return items;
    }

    public void setListener(OnReserveClickListener listener) {
        this.listener = listener;
    }

    public interface OnReserveClickListener {
        /**
         * Receives reserve taps with the bound item and the position it had when the row was
         * bound.
         */
        void onReserve(WorkItem item, int position);
    }

    /**
     * Holds a row's child views, found once at inflation and kept as the row's tag.
     */
    public static class WorkViewHolder {
        SimpleDraweeView avatar;
        ImageView receiveIcon;
        TextView title;
        TextView subtitle;
        TextView thirdTitle;
        TextView distance;
        Button reserveButton;
        RelativeLayout overflowLayout;
        View divider;
        LinearLayout authPersonLayout;
        LinearLayout authEnterpriseLayout;
        LinearLayout depositLayout;
        ImageView depositIcon;
        TextView depositText;
    }
}
