/*
 * Shows a list of work-location names in which at most one position, held in the public
 * selectedPosition, is drawn highlighted with a blue background and white text. setItems and
 * setSelectedPosition only store values, and rows pick them up the next time getView runs. Each
 * bind sets both the background and the text color in either branch, so a recycled row that was
 * highlighted goes back to the normal look.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * 工作地点适配器-2
 *
 */
public class AreaAdapter2 extends BaseAdapter {

    /* 基础组件 */
    private Context context; // 运行上下文
    private LayoutInflater inflater; // 界面容器
    private Resources resources; // 资源管理器

    /* 界面相关 */
    public int selectedPosition = 0; // 选择的工作地点项目（默认是第0项）

    /* 数据相关 */
    // 工作地点项目集合
    private ArrayList<WorkType> items;

    /**
     * 工作地点适配器初始化
     */
    public AreaAdapter2(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<WorkType>();
        AppUtils.init(this.context);
    }

    /**
     * 获取工作地点项目总数
     */
    @Override
    public int getCount() {
        // setItems stores the reference it is given, so the list must not be null or this size
        // call throws.
        return items.size();
    }

    /**
     * 获取工作地点项目
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * 获取工作地点项目ID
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
        AreaViewHolder holder = null;
        if (convertView == null) {
            // 加载布局并初始化组件
            convertView = inflater.inflate(R.layout.item_grid_choose_area, parent, false);
            holder = new AreaViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }

        // 填写地点类型名
        holder.text.setText(items.get(position).getName());

        // 选中的地点设定为蓝色背景
        if (selectedPosition == position) {
            convertView.setBackgroundResource(R.color.item_pressed_blue_color);
            holder.text.setTextColor(resources.getColor(R.color.boss_white_text));
        } else {
            convertView.setBackgroundResource(R.drawable.boss_item_blue_bg);
            try {
                // A color state list can vary with the row's state. If the lookup throws, the
                // fixed black text color is used instead.
                ColorStateList csl = resources.getColorStateList(R.color.boss_item_text);
                if (csl != null) {
                    holder.text.setTextColor(csl);
                }
            } catch (Exception e) {
                holder.text.setTextColor(resources.getColor(R.color.boss_black_text));
            }

        }

        return convertView;
    }

    /**
     * 设置选中的工作地点项目
     */
    public void setSelectedPosition(int position) {
        // Only the index changes here. A value outside 0 to getCount() - 1 highlights no row, and
        // -1 is a simple way to clear the highlight.
        selectedPosition = position;
    }

    /**
     * 设置要展示的工作地点项目集合
     */
    public void setItems(ArrayList<WorkType> items) {
        this.items = items;
    }


    /**
     * 工作地点单元对象，减少对findViewById的调用
     */
    public static class AreaViewHolder {
        public TextView text;
    }
}
