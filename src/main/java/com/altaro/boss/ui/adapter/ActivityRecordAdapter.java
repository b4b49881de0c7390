/*
 * Binds ActivityRecord rows into a list. getView inflates item_list_activity_records only when no
 * recycled view is given, keeps its four child views in an ActivityRecordViewHolder stored as the
 * view tag, and refills them from items on every call. The first line joins the nickname, or a
 * masked phone number when the nickname is missing, with the optional IP location and the IP. The
 * second line holds the buy count and the formatted record time. setItems, addItems and
 * setShowDivider change state that getView reads, and none of them refreshes the list, so the
 * owner must do that afterward.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.views.EmojiTextView;

import java.util.ArrayList;

/**
 * Adapter for ActivityRecord rows. Each row shows an avatar, a line with the nickname, IP location and IP,
 * and a line with the buy count and record time.
 */
public class ActivityRecordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<ActivityRecord> items;
    /**
     * When false, only the divider under the last row is hidden; every other row keeps its
     * divider. It starts as true.
     */
    boolean showDivider;

    public ActivityRecordAdapter(Context activity) {
        this.context = activity;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        com.altaro.boss.utils.AppUtils.init(context);
        items = new ArrayList<>();
        showDivider = true;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ActivityRecordViewHolder holder;
        // A new layout and holder are made only for a fresh view; a recycled view brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_activity_records, parent, false);
            holder = new ActivityRecordViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.firstText = (EmojiTextView) convertView.findViewById(R.id.tv_first);
            holder.secondText = (EmojiTextView) convertView.findViewById(R.id.tv_second);
            holder.divider = convertView.findViewById(R.id.v_bottom_divider);
            convertView.setTag(holder);
        } else {
            holder = (ActivityRecordViewHolder) convertView.getTag();
        }
        // position indexes items directly, so it must stay below getCount().
        ActivityRecord item = items.get(position);
        FrescoHelper.setImage(holder.avatar, FrescoHelper.resolvePath(item.getAvatar()));

        String nickname = item.getNickname();
        // The phone number must be non-null and at least four characters long for the masking
        // below; for example 12345678901 becomes 123****8901.
        if (nickname == null || nickname.equals("")) {
            // without a nickname, show the phone number with its middle digits masked
            nickname = item.getPhone().substring(0, 3) + "****" + item.getPhone().substring(item.getPhone().length() - 4, item.getPhone().length());
        }
        String ipAddr = "";
        // The IP's location, with a leading space, is added only when it is neither null nor
        // empty.
        if (item.getIpAddr() != null && !item.getIpAddr().equals("")) {
            ipAddr = " " + item.getIpAddr();
        }
        // The nickname is wrapped in [lightblue] tags before being passed to setEmojiText, and the
        // IP in parentheses follows the optional location.
        holder.firstText.setEmojiText("[lightblue]" + nickname + "[/lightblue]" + ipAddr + " (IP:" + item.getIp() + ")");
        // Every "%" in the tips_join_buy_times string is replaced by the buy count, then two
        // spaces and the formatted record time follow.
        holder.secondText.setEmojiText(resources.getString(R.string.tips_join_buy_times).replace("%", "" + item.getBuyTimes()) + "  " + com.altaro.boss.utils.AppUtils.formatRecordTime(item.getTime()));
        // Both branches set the visibility, because a recycled view may still carry GONE from an
        // earlier last row.
        if (position == items.size() - 1 && !showDivider) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public void setItems(ArrayList<ActivityRecord> items) {
        this.items = items;
    }

    /**
     * Appends to the current list, which after setItems is the caller's own list.
     */
    public void addItems(ArrayList<ActivityRecord> items) {
        this.items.addAll(items);
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public static class ActivityRecordViewHolder {
        SimpleDraweeView avatar;
        EmojiTextView firstText;
        EmojiTextView secondText;
        View divider;
    }
}
