/*
 * Binds WorkItem jobs to list rows with a head image, title, address, time, score and cancel
 * buttons, and a plain list of every taker. getView reuses a WaitingScoreHolder kept in the row's
 * tag, fills the fixed fields, and rebuilds the taker rows on every bind. Both buttons pass the
 * item and its row index to an optional WaitingScoreListener. The taker rows here only show a
 * name, work type and date; they are not capped, checkable or clickable.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.MobileInfo;
import com.altaro.boss.model.WorkItem;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * 待评分适配器
 */
public class WaitingScoreAdapter extends BaseAdapter {

    /**
     * Receives the two button taps with the bound WorkItem and its row index.
     */
    public interface WaitingScoreListener {
        void onScoreClick(WorkItem work, int position);

        void onCancelClick(WorkItem work, int position);
    }

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private WaitingScoreListener listener;
    private ArrayList<WorkItem> items;

    public WaitingScoreAdapter(Context context) {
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids shift when items are inserted or removed ahead of
        // a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WaitingScoreHolder holder = null;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_my_work_for_waiting_score, parent, false);
            holder = new WaitingScoreHolder();
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.receiveIcon = (ImageView) convertView.findViewById(R.id.iv_receive);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_subtitle);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
            holder.scoreButton = (Button) convertView.findViewById(R.id.btn_score);
            holder.takerLayout = (LinearLayout) convertView.findViewById(R.id.ll_taker);
            holder.takerListLayout = (LinearLayout) convertView.findViewById(R.id.ll_taker_list);
            convertView.setTag(holder);
        }
        else {
            holder = (WaitingScoreHolder) convertView.getTag();
        }
        final WorkItem item = items.get(position);
        FrescoHelper.setImage(holder.headImage, FrescoHelper.resolvePath(item.getHeadPath()));
        // Status 9 shows receiveIcon and every other status hides it, so a recycled row never
        // keeps the icon.
        if (item.getStatus() == 9) {
            holder.receiveIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.receiveIcon.setVisibility(View.GONE);
        }
        holder.titleView.setText(item.getTitle());
        // The address follows the tips_address2 prefix; a null address leaves the prefix alone.
        holder.subtitleView.setText(context.getString(R.string.tips_address2) + (item.getAddress() != null ? item.getAddress() : ""));
        holder.timeView.setText(AppUtils.formatTime(item.getTime()));
        // The status label is hidden for every item in this list.
        holder.statusView.setVisibility(View.GONE);
        // Rebound on every call, so the buttons on a recycled row act on the item and position it
        // now shows.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(item, position);
                }
            }
        });
        holder.scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScoreClick(item, position);
                }
            }
        });
        ArrayList<MobileInfo> list = item.getTakers();
        // Clears rows left from the previous bind; without it, a recycled row would append a
        // second set of takers.
        holder.takerListLayout.removeAllViews();
        if (list != null) {
            // Every taker gets a row with no limit; for example, 8 takers give 8 rows, and a null
            // list gives none.
            for (int i = 0; i < list.size(); i++) {
                MobileInfo info = list.get(i);
                // Inflated without a parent and then attached with addView below.
                LinearLayout takerItem = (LinearLayout) inflater.inflate(R.layout.include_my_work_for_wating_score_taker_item, null);
                TextView nameView = (TextView) takerItem.findViewById(R.id.tv_name);
                // Shows the name, falling back to the nickname when the name is null or empty.
                nameView.setText(info.getName() != null && !info.getName().equals("") ? info.getName() : info.getNickname());
                TextView workTypeView = (TextView) takerItem.findViewById(R.id.tv_worktype);
                workTypeView.setText(info.getWorkType());
                TextView dateView = (TextView) takerItem.findViewById(R.id.tv_date);
                dateView.setText(info.getDate());
                holder.takerListLayout.addView(takerItem);
            }
        }
        return convertView;
    }

    public void setItems(ArrayList<WorkItem> items) {
        // Stores the caller's list itself; neither setter calls notifyDataSetChanged, so the
        // caller must do so to redraw.
        this.items = items;
    }

    public void addItems(ArrayList<WorkItem> items) {
        // Appends to the current list, which after setItems is the caller's own list.
        this.items.addAll(items);
    }

    public ArrayList<WorkItem> getItems() {
        return items;
    }

    public void setListener(WaitingScoreListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's child views so that getView avoids repeated findViewById lookups on
     * recycled rows.
     */
    public static class WaitingScoreHolder {
        SimpleDraweeView headImage;
        ImageView receiveIcon;
        TextView titleView;
        TextView statusView;
        TextView subtitleView;
        TextView timeView;
        Button scoreButton;
        Button cancelButton;
        LinearLayout takerLayout;
        LinearLayout takerListLayout;
    }
}
