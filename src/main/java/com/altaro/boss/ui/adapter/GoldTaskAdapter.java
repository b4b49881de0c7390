/*
 * Lists gold-bean records, one row per GoldRecord. Each row shows an icon and title chosen by the
 * record's type code, a signed amount colored by its sign, and the record time split across two
 * text views. Rows are recycled through a GoldViewHolder stored in the view tag, and every field
 * is rewritten on each bind, so nothing from a previous record survives. setItems replaces the
 * list, while addItems appends to whichever list is current.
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

import com.altaro.boss.R;
import com.altaro.boss.model.GoldRecord;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * 金豆记录-适配器
 *
 */
public class GoldTaskAdapter extends BaseAdapter {
    private Context context; // 运行上下文
    private LayoutInflater inflater; // 界面容器
    private Resources resources; // 资源管理器

    /* 数据相关 */
    private ArrayList<GoldRecord> items; // 金豆记录集合

    /**
     * 类初始化
     */
    public GoldTaskAdapter(Context context) {
        // 获取上下文及资源
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        AppUtils.init(this.context);
        // 数据初始化
        items = new ArrayList<GoldRecord>();
    }

    /**
     * 获得总条数
     */
    @Override
    public int getCount() {
        // Counts the list last given to setItems, or the empty list made in the constructor.
        return items.size();
    }

    /**
     * 获得某个对象
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * 获得某个对象id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得某个位置的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 初始化
        GoldViewHolder holder = null;
        if (convertView == null) {
            // Views are looked up once per inflated row and kept in the tag. Recycled rows take
            // them back from the tag in the else branch.
            convertView = inflater.inflate(R.layout.item_list_gold, parent, false);
            holder = new GoldViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_task_pic);
            holder.taskName = (TextView) convertView.findViewById(R.id.tv_task_name);
            holder.goldNum = (TextView) convertView.findViewById(R.id.tv_gold_num);
            holder.timeFirst = (TextView) convertView.findViewById(R.id.tv_time_first);
            holder.timeSecond = (TextView) convertView.findViewById(R.id.tv_time_second);
            convertView.setTag(holder);
        } else {
            holder = (GoldViewHolder) convertView.getTag();
        }

        // 根据类型，填写提示内容
        GoldRecord detail = items.get(position);
        // Each type code maps to a fixed icon and title pair, and some pairs are shared. Codes 106
        // and 204 give the same icon and title, while 108 and 201 share an icon but differ in
        // title.
        switch (detail.getType()) {
            case 101:
                holder.picture.setImageResource(R.drawable.boss_icon_set_profile);
                holder.taskName.setText(R.string.tips_task_set_profile_title);
                break;
            case 102:
                holder.picture.setImageResource(R.drawable.boss_icon_task_publish);
                holder.taskName.setText(R.string.tips_task_publish_title);
                break;
            case 103:
                holder.picture.setImageResource(R.drawable.boss_icon_auth);
                holder.taskName.setText(R.string.tips_task_auth_title);
                break;
            case 104:
                holder.picture.setImageResource(R.drawable.boss_deposit_big_yes);
                holder.taskName.setText(R.string.tips_task_deposit_title);
                break;
            case 105:
                holder.picture.setImageResource(R.drawable.boss_icon_sign);
                holder.taskName.setText(R.string.tips_task_sign_title);
                break;
            case 106:
                holder.picture.setImageResource(R.drawable.boss_icon_invite_reg);
                holder.taskName.setText(R.string.tips_task_invite_reg_title);
                break;
            case 107:
                holder.picture.setImageResource(R.drawable.boss_icon_present);
                holder.taskName.setText(R.string.tips_gift_gold);
                break;
            case 108:
                holder.picture.setImageResource(R.drawable.boss_icon_admin);
                holder.taskName.setText(R.string.tips_deduct_gold);
                break;
            case 109:
                holder.picture.setImageResource(R.drawable.boss_icon_shopping_trolley);
                holder.taskName.setText(R.string.tips_buy);
                break;
            case 201:
                holder.picture.setImageResource(R.drawable.boss_icon_admin);
                holder.taskName.setText(R.string.tips_other);
                break;
            case 202:
                holder.picture.setImageResource(R.drawable.boss_icon_present);
                holder.taskName.setText(R.string.tips_regedit_gift_gold);
                break;
            case 203:
                holder.picture.setImageResource(R.drawable.boss_icon_invite_auth);
                holder.taskName.setText(R.string.tips_task_invite_auth_title);
                break;
            case 204:
                holder.picture.setImageResource(R.drawable.boss_icon_invite_reg);
                holder.taskName.setText(R.string.tips_task_invite_reg_title);
                break;
            default:
                // Unknown codes clear both views, so a recycled row does not keep the icon and
                // title of the record it showed before.
                holder.picture.setImageDrawable(null);
                holder.taskName.setText("");
                break;
        }

        // 填写金豆数量
        if (detail.getGoldNum() >= 0) {
            // Zero and positive amounts get a leading plus and are shown in blue, so 0 shows as +0
            // and 15 as +15.
            holder.goldNum.setTextColor(resources.getColor(R.color.boss_light_blue_text));
            holder.goldNum.setText("+" + detail.getGoldNum());
        } else {
            holder.goldNum.setTextColor(resources.getColor(R.color.boss_light_green_text3));
            // Negative amounts already carry a minus sign from the number itself, so -20 shows as
            // -20, in green. The empty string only turns the number into text.
            holder.goldNum.setText("" + detail.getGoldNum());
        }

        // 填写时间
        holder.timeFirst.setText(AppUtils.formatTimeFirst(detail.getTime()));
        // Both halves are formatted by AppUtils from the same timestamp.
        holder.timeSecond.setText(AppUtils.formatTimeSecond(detail.getTime()));

        return convertView;
    }

    // 数据设置
    public void setItems(ArrayList<GoldRecord> items) {
        this.items = items;
    }

    public void addItems(ArrayList<GoldRecord> items) {
        // Appends into the stored list itself. A list handed to setItems earlier is therefore
        // extended in place, and the caller holding it sees the new records too.
        this.items.addAll(items);
    }

    /**
     * 获取金豆单元对象，减少对findViewById的调用
     */
    public static class GoldViewHolder {
        ImageView picture;
        TextView taskName;
        TextView goldNum;
        TextView timeFirst;
        TextView timeSecond;
    }
}
