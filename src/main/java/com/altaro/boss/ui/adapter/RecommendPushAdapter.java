/*
 * Shows a list of LayoutInfo pushes in recycled rows. Each row has an icon loaded from
 * getSubtitle(), the title, a caption prefixed with a string resource, an optional time header,
 * and a bottom spacer on the last row only. Whether the time shows depends on the previous item's
 * timestamp, so getView reads neighbouring entries of the shared list. addPushes inserts new items
 * at the front.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.LayoutInfo;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * 官方推送Adapter
 */
public class RecommendPushAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Kept in display order. addPushes prepends, so older entries move down.
     */
    private ArrayList<LayoutInfo> pushes;

    public RecommendPushAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        AppUtils.init(this.context);
        pushes = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pushes.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PushViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_recommend_push, viewGroup, false);
            viewHolder = new PushViewHolder();
            // 推荐Icon
            viewHolder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.sdv_head);
            // 推荐标题
            viewHolder.titleText = (TextView)convertView.findViewById(R.id.tv_title);
            // 推荐内容
            viewHolder.contentText = (TextView)convertView.findViewById(R.id.tv_content);
            // 时间
            viewHolder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
            // 空白分割View
            viewHolder.divider = convertView.findViewById(R.id.v_empty);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PushViewHolder)convertView.getTag();
        }

        LayoutInfo push = pushes.get(position);

        // Hidden first so a recycled row never keeps a time from an earlier binding. A timestamp
        // of 0 or -1 leaves it hidden.
        viewHolder.timeText.setVisibility(View.GONE);
        if (push.getTimestamp() != 0 && push.getTimestamp() != -1) {
            if (position == 0) {
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setText(AppUtils.formatTime(push.getTimestamp()));
            } else {
                // 与上一条间隔超过一分钟才显示时间
                if (push.getTimestamp() - pushes.get(position - 1).getTimestamp() > 60 * 1000) {
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                    viewHolder.timeText.setText(AppUtils.formatTime(push.getTimestamp()));
                }
            }
        }

        // 推荐标题
        viewHolder.titleText.setText(push.getTitle());

        // 推荐Icon
        FrescoHelper.setImage(viewHolder.avatar, FrescoHelper.resolvePath(push.getSubtitle()));

        // 推荐内容
        viewHolder.contentText.setText(resources.getString(R.string.tips_address2) + push.getCaption());

        // Reset first, then shown only at the last position, so only the final row gets the
        // spacer, even after recycling.
        viewHolder.divider.setVisibility(View.GONE);
        if (position == pushes.size() - 1) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setPushes(ArrayList<LayoutInfo> places) {
        this.pushes = places;
    }

    public void addPushes(ArrayList<LayoutInfo> places) {
        // Inserts at index 0 and keeps the incoming order: [C] plus [A, B] becomes [A, B, C].
        // Existing rows shift down by the added count.
        this.pushes.addAll(0, places);
    }

    public ArrayList<LayoutInfo> getPushes() {
        return this.pushes;
    }

    static public class PushViewHolder {
        SimpleDraweeView avatar;
        TextView titleText;
        TextView contentText;
        TextView timeText;
        View divider;
    }
}
