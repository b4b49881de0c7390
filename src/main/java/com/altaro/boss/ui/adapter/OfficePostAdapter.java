/*
 * Adapts a list of OrderInfo posts to rows of item_list_office_post, reusing recycled views
 * through an OfficePostViewHolder kept in each view's tag. Each bind loads the head image, title,
 * emoji-aware content and post time. It also wires the row container to report the item and its
 * position to the listener from setListener. setItems replaces the list and addItems extends it;
 * neither refreshes the view, so callers refresh the adapter afterward. Every row uses one view
 * type.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.OrderInfo;
import com.altaro.boss.views.EmojiMTextView;

import java.util.ArrayList;

public class OfficePostAdapter extends BaseAdapter {

    public interface OfficePostClickListener {
        void onItemClick(OrderInfo item, int position);
    }

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Backing list read directly by getCount and getView; any position passed to getView must stay
     * below its size.
     */
    private ArrayList<OrderInfo> items;
    private OfficePostClickListener listener;

    public OfficePostAdapter(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        com.altaro.boss.utils.AppUtils.init(this.context);
        items = new ArrayList<OrderInfo>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Delegates to BaseAdapter, which returns 0 for every position, so all rows share one view
     * type and can be recycled for each other.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        OfficePostViewHolder holder;
        // A layout is inflated only when no recycled view is given; otherwise the cached holder is
        // reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_office_post, viewGroup, false);
            holder = new OfficePostViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_view);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.sdv_image);
            holder.newMessageIcon = (ImageView) convertView.findViewById(R.id.iv_new_message);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentText = (EmojiMTextView) convertView.findViewById(R.id.tv_content);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.cb_list_select);
            convertView.setTag(holder);
        } else {
            holder = (OfficePostViewHolder) convertView.getTag();
        }
        final OrderInfo item = items.get(position);
        // The head image path goes through FrescoHelper.resolvePath before loading.
        FrescoHelper.setImage(holder.image, FrescoHelper.resolvePath(item.getHeadImage()));
        holder.titleText.setText(item.getTitle());
        holder.contentText.setEmojiText(item.getContent());
        // A start time of -1 means there is no time, so the time text is cleared; other values are
        // formatted and set on the time text.
        if (item.getCreateTime() != -1) {
            holder.timeText.setText(com.altaro.boss.utils.AppUtils.formatPostTime(item.getCreateTime()));
        } else {
            holder.timeText.setText("");
        }
        // The container takes the click, not the whole row view; a listener is made on each bind
        // so it holds this row's item and position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Keeps the caller's list by reference, not a copy.
     */
    public void setItems(ArrayList<OrderInfo> items) {
        this.items = items;
    }

    /**
     * Appends to whichever list is current, which is the caller's own after setItems.
     */
    public void addItems(ArrayList<OrderInfo> items) {
        this.items.addAll(items);
    }

    /**
     * May be null; container taps are then ignored.
     */
    public void setListener(OfficePostClickListener listener) {
        this.listener = listener;
    }

    public static class OfficePostViewHolder {
        LinearLayout container;
        SimpleDraweeView image;
        TextView titleText;
        EmojiMTextView contentText;
        TextView timeText;
        ImageView newMessageIcon;
        CheckBox selectBox;
    }
}
