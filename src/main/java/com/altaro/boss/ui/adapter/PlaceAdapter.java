/*
 * Shows work locations as check-box cells, each checked from its Region2's selected flag, using
 * the layout's own size rather than one computed from the screen. Rows are recycled through a
 * PlaceViewHolder in the view tag. getItems and setItems share the list by reference, so the
 * selection is changed by editing those Region2 objects and redrawing.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.Region2;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * 工作地点-适配器
 *
 */
public class PlaceAdapter extends BaseAdapter {

    /* 基础组件 */
    private Context context; // 运行上下文
    private LayoutInflater inflater; // 界面容器
    private Resources resources; // 资源管理器

    /* 数据部分 */
    private ArrayList<Region2> items; // 工作地点项目集合

    /**
     * 工作地点适配器初始化
     */
    public PlaceAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<Region2>();
        AppUtils.init(this.context);
    }

    /**
     * 获得总条数
     */
    @Override
    public int getCount() {
        // setItems keeps the reference given to it, so passing null makes this call throw.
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
     * 获得某个对象ID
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
        // 初始化组件
        PlaceViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_choose_place, parent, false);
            holder = new PlaceViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
            holder.text = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            // A recycled row still holds the checked state of the item it showed before. That is
            // why the box is cleared below before the current item's flag is applied.
            holder = (PlaceViewHolder) convertView.getTag();
        }

        // 肯定先设置空，如果下一步被选择了才变为true
        holder.checkBox.setChecked(false);

        // 地点信息显示
        holder.text.setText(items.get(position).getName());

        // 显示选中的地点
        if (items.get(position).isSelected())
            holder.checkBox.setChecked(true);

        return convertView;
    }

    // 取得项目集合
    public ArrayList<Region2> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

    // 设定要展示的项目集合
    public void setItems(ArrayList<Region2> items) {
        // The new list takes effect for rows drawn after this call.
        this.items = items;
    }

    /**
     * 工作地点单元对象，减少对findViewById的调用
     */
    public static class PlaceViewHolder {
        public CheckBox checkBox;
        public TextView text;
    }
}
