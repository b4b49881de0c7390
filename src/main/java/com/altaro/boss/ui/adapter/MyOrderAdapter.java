/*
 * Feeds a ListView with the user's orders, one OrderInfo2 per row. getView inflates or recycles a
 * row through OrderViewHolder and fills the icon, title, quantity, type names and date. It then
 * hides every status-dependent view and shows only those that fit the order's status, from 0 to 4.
 * Refresh, edit, confirm-receive and delete taps go, with the order and its position, to an
 * OnOrderActionListener set through setListener. Orders arrive through setItems or addItems.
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
import com.altaro.boss.model.OrderInfo2;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * 我的订单适配器
 */
public class MyOrderAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private ArrayList<OrderInfo2> items;

    public void setListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; while it is null, every action tap does nothing.
     */
    private OnOrderActionListener listener;

    public MyOrderAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(this.context);
        // Initialises AppUtils with this context before getView formats dates through
        // AppUtils.formatShortDate.
        AppUtils.init(this.context);

        items = new ArrayList<OrderInfo2>();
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
        // The row id is the position, so ids shift when orders are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            // With no recycled row, the layout is inflated and all sixteen child views are looked
            // up once and kept in the holder tag.
            convertView = inflater.inflate(R.layout.item_list_my_order, parent, false);
            holder = new OrderViewHolder();

            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.thirdTitleText = (TextView) convertView.findViewById(R.id.tv_thirdtitle);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.historyMessageText = (TextView) convertView.findViewById(R.id.tv_history_message);
            holder.refreshText = (TextView) convertView.findViewById(R.id.tv_refresh);
            holder.editText = (TextView) convertView.findViewById(R.id.tv_edit);
            holder.hasReceiveText = (TextView) convertView.findViewById(R.id.tv_has_receive);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.backReasonLayout = (LinearLayout) convertView.findViewById(R.id.ll_back_reason);
            holder.backReasonText = (TextView) convertView.findViewById(R.id.tv_back_reason);
            holder.firstDivider = convertView.findViewById(R.id.v_first_divider);
            holder.secondDivider = convertView.findViewById(R.id.v_second_divider);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        final OrderInfo2 order = items.get(position);
        FrescoHelper.setImage(holder.headImage, FrescoHelper.resolvePath(order.getIcon()));
        // Only status 4 shows the receive mark; every other status hides it.
        if (order.getStatus() == 4) {
            holder.receiveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.receiveIcon.setVisibility(View.GONE);
        }
        // The first divider shows on every row except the last. Status 0 below hides it again and
        // shows the second divider instead.
        if (position < items.size() - 1) {
            holder.firstDivider.setVisibility(View.VISIBLE);
        } else {
            holder.firstDivider.setVisibility(View.GONE);
        }
        holder.titleText.setText(context.getString(R.string.tips_purchase) + order.getProductName());
        // A num of -1 is shown as 0, and a null unit as empty text. For num 3 and unit "kg", the
        // line is the tips_num text followed by "3kg"; for num -1 and a null unit, it is the
        // tips_num text followed by "0".
        holder.subtitleText.setText(context.getString(R.string.tips_num) + ((order.getNum() == -1) ? 0 : order.getNum()) + ((order.getUnit() == null) ? "" : order.getUnit()));
        // Null type names are passed as empty text.
        holder.thirdTitleText.setText(order.getTypeNames() == null ? "" : order.getTypeNames());
        holder.timeText.setText(AppUtils.formatShortDate(order.getTime()));
        // Every status-dependent view is hidden first, so a recycled row keeps no controls from
        // the order it showed before. A status outside 0 to 4 ends with all of them hidden.
        holder.statusText.setVisibility(View.GONE);
        holder.historyMessageText.setVisibility(View.GONE);
        holder.refreshText.setVisibility(View.GONE);
        holder.editText.setVisibility(View.GONE);
        holder.hasReceiveText.setVisibility(View.GONE);
        holder.deleteText.setVisibility(View.GONE);
        holder.backReasonLayout.setVisibility(View.GONE);
        holder.secondDivider.setVisibility(View.GONE);
        if (order.getStatus() == 0) // 显示退回原因
        {
            // Status 0 shows the status text in light red, the edit and delete actions, and the
            // back reason after its tips prefix.
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(order.getStatusText());
            holder.statusText.setTextColor(resources.getColor(R.color.boss_light_red_text));
            holder.editText.setVisibility(View.VISIBLE);
            holder.deleteText.setVisibility(View.VISIBLE);
            holder.backReasonLayout.setVisibility(View.VISIBLE);
            holder.backReasonText.setText(context.getString(R.string.boss_back_reason_tips) + order.getBackReason());
            holder.firstDivider.setVisibility(View.GONE);
            holder.secondDivider.setVisibility(View.VISIBLE);
        } else if (order.getStatus() == 1)
        {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(order.getStatusText());
            holder.statusText.setTextColor(resources.getColor(R.color.boss_gray_button_text));
            holder.refreshText.setVisibility(View.VISIBLE);
            holder.editText.setVisibility(View.VISIBLE);
            holder.hasReceiveText.setVisibility(View.VISIBLE);
        } else if (order.getStatus() == 2)
        {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(order.getStatusText());
            holder.statusText.setTextColor(resources.getColor(R.color.boss_orange_text));
            holder.refreshText.setVisibility(View.VISIBLE);
            holder.editText.setVisibility(View.VISIBLE);
            holder.hasReceiveText.setVisibility(View.VISIBLE);
        } else if (order.getStatus() == 3)
        {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(order.getStatusText());
            holder.statusText.setTextColor(resources.getColor(R.color.boss_green_button_text));
            holder.refreshText.setVisibility(View.VISIBLE);
            holder.editText.setVisibility(View.VISIBLE);
            holder.hasReceiveText.setVisibility(View.VISIBLE);
        } else if (order.getStatus() == 4) // 历史消息
        {
            // Status 4 shows only the history message text, alongside the receive mark set above.
            holder.historyMessageText.setVisibility(View.VISIBLE);
        }


        // All four listeners are rebound on every call, including for hidden actions, so each
        // captures the order and position this row now shows. A null listener turns the tap into a
        // no-op.
        holder.refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh(order, position);
                }
            }
        });

        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(order, position);
                }
            }
        });

        holder.hasReceiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmReceive(order, position);
                }
            }
        });

        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(order, position);
                }
            }
        });
        return convertView;
    }

    public void setItems(ArrayList<OrderInfo2> items) {
        // Keeps a reference to the caller's list, not a copy; changes appear only after
        // notifyDataSetChanged.
        this.items = items;
    }

    public void addItems(ArrayList<OrderInfo2> items) {
        // Appends in place to the list the adapter currently holds.
        this.items.addAll(items);
    }

    public ArrayList<OrderInfo2> getItems() {
        // Returns the live list that getView reads.
        return this.items;
    }

    /**
     * Caches one row's child views as its tag, so recycled rows are rebound without further
     * lookups.
     */
    public static class OrderViewHolder {
        SimpleDraweeView headImage;//图标
        ImageView receiveIcon;//已接收标记
        TextView titleText;//标题
        TextView subtitleText;//副标题
        TextView thirdTitleText;//三级标题
        TextView timeText;//时间
        TextView statusText;//状态
        TextView historyMessageText;//历史消息
        TextView refreshText;//刷新
        TextView editText;//修改
        TextView hasReceiveText;//确认收到
        TextView deleteText;//删除订单
        LinearLayout backReasonLayout;//退回原因
        TextView backReasonText;//退回原因文字
        View firstDivider;//分隔线
        View secondDivider;
    }

    /**
     * Receives the four row actions, each with the order and the row's index at bind time.
     */
    public interface OnOrderActionListener {
        void onRefresh(OrderInfo2 order, int position);
        void onEdit(OrderInfo2 order, int position);
        void onConfirmReceive(OrderInfo2 order, int position);
        void onDelete(OrderInfo2 order, int position);
    }
}
