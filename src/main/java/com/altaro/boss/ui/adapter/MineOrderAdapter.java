/*
 * Binds a list of WorkItem orders to rows of item_list_mine, reusing row views through a holder
 * kept in each row's tag. getView looks up the item at the row's position and fills in the head
 * image, title, address and time. It then hides every status label, action button and divider, and
 * turns back on only those that the item's status code asks for. Each action button's click passes
 * the item and its position to the OrderActionListener set with setListener, if one is set at
 * click time. setItems and addItems change the backing list but never call notifyDataSetChanged,
 * so the caller must do that.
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
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * Row positions are plain indexes into items; getCount, getItemId and getView all read that one
 * list.
 */
public class MineOrderAdapter extends BaseAdapter {
    /*源数据*/
    private ArrayList<WorkItem> items;
    /*上下文context*/
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * May be null. Each click handler checks it at click time, so a listener set after rows are
     * bound still gets clicks from them.
     */
    private OrderActionListener listener;

    /**
     * Starts with an empty list, so getCount returns 0 until setItems or addItems provides data.
     */
    public MineOrderAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        AppUtils.init(this.context);
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data can only be reached through getItems() or
        // the listener callbacks.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the list is reordered or
        // shrunk.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MineOrderViewHolder holder = null;
        // A fresh row is inflated against parent without being attached, so it takes the list's
        // layout params; its child views are looked up once and stored in the holder tag for later
        // recycled calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_mine, parent, false);
            holder = new MineOrderViewHolder();
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.historyMessage = (TextView) convertView.findViewById(R.id.tv_history_message);
            holder.recruitFullButton = (TextView) convertView.findViewById(R.id.tv_recruit_full);
            holder.commitButton = (TextView) convertView.findViewById(R.id.tv_commit);
            holder.appearButton = (TextView) convertView.findViewById(R.id.tv_appear);
            holder.hideButton = (TextView) convertView.findViewById(R.id.tv_hide);
            holder.refreshButton = (TextView) convertView.findViewById(R.id.tv_refresh);
            holder.editButton = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.backReasonLayout = (LinearLayout) convertView.findViewById(R.id.ll_back_reason);
            holder.backReason = (TextView) convertView.findViewById(R.id.tv_back_reason);
            holder.firstDivider = convertView.findViewById(R.id.v_first_divider);
            holder.secondDivider = convertView.findViewById(R.id.v_second_divider);
            convertView.setTag(holder);
        } else {
            holder = (MineOrderViewHolder) convertView.getTag();
        }

        // position must be below items.size(); items.get throws IndexOutOfBoundsException
        // otherwise.
        final WorkItem item = items.get(position);
        /*加载头像*/
        holder.receiveIcon.setImageResource(R.drawable.boss_order_receiving2);
        // The receive icon image is set again on every bind, so a recycled row cannot keep a
        // different image.
        FrescoHelper.setImage(holder.headImage,FrescoHelper.resolvePath(item.getHeadUrl()));

        /*状态为9时显示接单图标*/
        if (item.getStatus() == 9) {
            holder.receiveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.receiveIcon.setVisibility(View.GONE);
        }

        // Shows the first divider under every row except the last. For example, with 5 items,
        // positions 0 to 3 show it and position 4 hides it. The rejected branch below may override
        // this.
        if (position < items.size() - 1) {
            holder.firstDivider.setVisibility(View.VISIBLE);
        } else {
            holder.firstDivider.setVisibility(View.GONE);
        }
        /*加载发布数据*/
        holder.title.setText(item.getTitle());
        // A null address leaves only the tips_address2 prefix, with no "null" text after it.
        holder.subtitle.setText(context.getString(R.string.tips_address2) + (item.getAddress() == null ? "" : item.getAddress()));
        holder.time.setText(AppUtils.formatTime(item.getTime()));
        /*由状态控制状态的显示*/
        holder.status.setVisibility(View.GONE);
        // Every optional view is reset to GONE first because a recycled row may still show the
        // views of its previous status. The branches below turn on only what the current status
        // needs, and any status outside 0, 1, 2, 3 and 9 leaves them all hidden.
        holder.historyMessage.setVisibility(View.GONE);
        holder.recruitFullButton.setVisibility(View.GONE);
        holder.commitButton.setVisibility(View.GONE);
        holder.appearButton.setVisibility(View.GONE);
        holder.hideButton.setVisibility(View.GONE);
        holder.refreshButton.setVisibility(View.GONE);
        holder.editButton.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.backReasonLayout.setVisibility(View.GONE);
        holder.secondDivider.setVisibility(View.GONE);
        /*审核未通过*/
        if (item.getStatus() == 0) {
            // A rejected item shows the status in light red, the edit and delete buttons, and the
            // back reason row.
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(R.string.boss_status_rejected);
            holder.status.setTextColor(resources.getColor(R.color.boss_light_red_text));
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.backReasonLayout.setVisibility(View.VISIBLE);
            // The back reason is added to a fixed prefix string by plain concatenation.
            holder.backReason.setText(context.getString(R.string.boss_back_reason_tips) + item.getBackReason());
            // This overrides the position-based choice above, so a rejected row shows only the
            // second divider even when it is not the last row.
            holder.firstDivider.setVisibility(View.GONE);
            holder.secondDivider.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 1) {/*草稿箱*/
            // A draft offers commit, edit and delete, with the status text in gray.
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(R.string.boss_status_draft);
            holder.status.setTextColor(resources.getColor(R.color.boss_gray_button_text));
            holder.commitButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 2) {/*正在招募*/
            // A recruiting item offers recruit-full, refresh and edit, with the status text in
            // green.
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(R.string.boss_status_passed);
            holder.status.setTextColor(resources.getColor(R.color.boss_green_button_text));
            holder.recruitFullButton.setVisibility(View.VISIBLE);
            holder.refreshButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 3) {/*审核中*/
            // An item under review offers only edit, with the status text in orange.
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(R.string.boss_status_verify);
            holder.status.setTextColor(resources.getColor(R.color.boss_orange_text));
            holder.editButton.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 9) {/*历史消息*/
            // Status 9 shows only the history message, with no label or buttons; the receive icon
            // was already made visible above for this status.
            holder.historyMessage.setVisibility(View.VISIBLE);
        }


        /*不同的事件回调*/
        holder.recruitFullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item and position are captured as final for this bind. Rebinding a recycled row
                // replaces the handler, so a click always reports the row's current item,
                // including for buttons that are currently hidden.
                if (listener != null) listener.onRecruitFull(item, position);
            }
        });
        holder.commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCommit(item, position);
            }
        });
        holder.appearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAppear(item, position);
            }
        });
        holder.hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onHide(item, position);
            }
        });
        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRefresh(item, position);
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onEdit(item, position);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDelete(item, position);
            }
        });
        return convertView;
    }


    public void setItems(ArrayList<WorkItem> data) {
        // Keeps the caller's list itself, not a copy, so later changes to that list appear in the
        // adapter; passing null makes getCount throw NullPointerException.
        this.items = data;
    }

    public void addItems(ArrayList<WorkItem> data) {
        // Appends to the current list, which after setItems is the caller's own list.
        this.items.addAll(data);
    }

    public ArrayList<WorkItem> getItems() {
        // Returns the live backing list, so changes made through it change what the adapter shows.
        return items;
    }


    /**
     * Replaces any earlier listener; passing null makes every button click do nothing.
     */
    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * 用于回调点击项目的某一个View
     */
    public interface OrderActionListener {

        /**
         * 招满
         *
         * @param item 当前的数据项
         */
        public void onRecruitFull(WorkItem item, int position);

        /**
         * 立即发布
         *
         * @param item 当前的数据项
         */
        public void onCommit(WorkItem item, int position);

        /**
         * 重新上架
         *
         * @param item 当前的数据项
         */
        public void onAppear(WorkItem item, int position);

        /**
         * 暂不招募
         *
         * @param item 当前的数据项
         */
        public void onHide(WorkItem item, int position);

        /**
         * 重新发布
         *
         * @param item 当前的数据项
         */
        public void onRefresh(WorkItem item, int position);


        /**
         * 编辑
         *
         * @param item 当前的数据项
         */
        public void onEdit(WorkItem item, int position);

        /**
         * 删除订单
         *
         * @param item 当前的数据项
         */
        public void onDelete(WorkItem item, int position);

    }

    /**
     * Holds the child views of one inflated row so that recycled rows skip findViewById; it is
     * filled once when the row is created.
     */
    public static class MineOrderViewHolder {
        SimpleDraweeView headImage;
        ImageView receiveIcon;
        TextView title;
        TextView status;
        TextView subtitle;
        TextView time;
        TextView historyMessage;
        TextView recruitFullButton;
        TextView commitButton;
        TextView appearButton;
        TextView hideButton;
        TextView refreshButton;
        TextView editButton;
        TextView deleteButton;
        LinearLayout backReasonLayout;
        TextView backReason;
        View firstDivider;
        View secondDivider;
    }

}
