/*
 * Feeds a ListView with message-center rows, one MessageItem per row, kept in an internal list.
 * getView inflates a new row or reuses a recycled one, keeping its child views in a
 * MessageViewHolder stored as the row's tag. It then fills the avatar, name, content and
 * new-message icon according to the item's notice type, and sets the time and divider on every
 * row. The list is filled through setItems or addItems, and getCount returns its size, so getView
 * is only asked for positions below that size.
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
import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * 消息中心Adapter
 */
public class MessageCenterAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private ArrayList<MessageItem> items;

    public MessageCenterAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(this.context);
        // Runs AppUtils.init with this context when the adapter is built, before any getView call
        // reaches AppUtils.formatTime.
        AppUtils.init(this.context);
        items = new ArrayList<MessageItem>();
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
        // The row id is just the position, so ids shift whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once. They are kept in the holder tag so later reuses skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_message_center, parent, false);
            holder = new MessageViewHolder();
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.newMessageIcon = (ImageView) convertView.findViewById(R.id.iv_new_message);
            holder.divider = convertView.findViewById(R.id.v_divider);

            convertView.setTag(holder);
        } else {
            // A recycled row still shows the previous item's values, so everything below must be
            // set again on each call.
            holder = (MessageViewHolder) convertView.getTag();
        }

        MessageItem item = items.get(position);
        // Notice types 1, 2 and 4 use fixed drawable paths and fixed title strings, while type 3
        // uses the item's own avatar and name. Any other type leaves the avatar, name, content and
        // icon views as the row last had them; only the time and divider are updated.
        if (item.getNoticeType() == 1) // 机器人消息
        {
            FrescoHelper.setImage(holder.headImage, "res:/2130837729");
            holder.nameText.setText(R.string.boss_robot);
            // For type 1, a non-null content marks the row as new, and the summary is shown in
            // place of the content. With null content, the text is cleared and the icon hidden.
            if (item.getContent() != null) {
                holder.contentText.setText(item.getSummary());
                holder.newMessageIcon.setVisibility(View.VISIBLE);
            } else {
                holder.contentText.setText("");
                holder.newMessageIcon.setVisibility(View.GONE);
            }
        } else if (item.getNoticeType() == 2) // 系统消息
        {
            FrescoHelper.setImage(holder.headImage, "res:/2130837730");
            holder.nameText.setText(R.string.boss_notice);
            if (item.getContent() != null) {
                holder.contentText.setText(item.getContent());
                holder.newMessageIcon.setVisibility(View.VISIBLE);
            } else {
                holder.contentText.setText("");
                holder.newMessageIcon.setVisibility(View.GONE);
            }
        } else if (item.getNoticeType() == 4) // 官方聊天消息
        {
            FrescoHelper.setImage(holder.headImage, "res:/2130837731");
            holder.nameText.setText(R.string.boss_push_admin_title);
            holder.contentText.setText(R.string.boss_push_admin_content);
            // An adminUnread of 1 shows the icon and replaces the default admin text set just
            // above with the has-new text. Any other value keeps the default text and hides the
            // icon.
            if (item.getAdminUnread() == 1) {
                holder.newMessageIcon.setVisibility(View.VISIBLE);
                holder.contentText.setText(R.string.boss_push_admin_content_has_new);
            } else {
                holder.newMessageIcon.setVisibility(View.GONE);
            }
        } else if (item.getNoticeType() == 3) // 其他消息
        {
            FrescoHelper.setImage(holder.headImage, FrescoHelper.resolvePath(item.getAvatar()));
            holder.nameText.setText(item.getName());

            if (item.getMessageType() == ApiConfig.levelLow) {
                holder.contentText.setText(item.getContent());
                holder.newMessageIcon.setVisibility(View.GONE);
            } else if (item.getMessageType() == ApiConfig.levelMid) {
                holder.contentText.setText(item.getContent());
                holder.newMessageIcon.setVisibility(View.GONE);
            } else if (item.getMessageType() == ApiConfig.levelHigh) {
                holder.contentText.setText(item.getContent());
                holder.newMessageIcon.setVisibility(View.GONE);
            }
            // For type 3 the unread flag decides the icon last: 1 shows it and any other value
            // hides it, whatever the message-level branch above set.
            if (item.getUnread() == 1) // 未读
            {
                holder.newMessageIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newMessageIcon.setVisibility(View.GONE);
            }
        }
        // A time of 0 or -1 hides the time view, and any other value is formatted by
        // AppUtils.formatTime. The else branch sets the view visible again because a recycled row
        // may have hidden it.
        if (item.getTime() == 0 || item.getTime() == -1) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(AppUtils.formatTime(item.getTime()));
        }

        // Every row except the last shows its divider. With 3 items, positions 0 and 1 show it and
        // position 2 hides it.
        if (position < items.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setItems(ArrayList<MessageItem> items) {
        // Keeps a reference to the caller's list, so later changes to that list, or to it through
        // addItems, act on the same list. Nothing here refreshes the ListView;
        // notifyDataSetChanged is needed for changes to appear.
        this.items = items;
    }

    public void addItems(ArrayList<MessageItem> items) {
        // Appends in place to the current list, which after setItems is the caller's own list.
        this.items.addAll(items);
    }

    public ArrayList<MessageItem> getItems() {
        // Returns the live list that getView reads, not a copy.
        return this.items;
    }

    /**
     * Holds one row's child views, stored as the row's tag so a recycled row is rebound without
     * looking them up again.
     */
    public static class MessageViewHolder {
        SimpleDraweeView headImage;
        TextView nameText;
        TextView contentText;
        TextView timeText;
        ImageView newMessageIcon;
        View divider;
    }

}
