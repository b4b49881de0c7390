/*
 * Shows job types as check-box cells whose checked state is read from each WorkType's selected
 * flag. The adapter keeps no selection of its own. Callers toggle flags on the objects reached
 * through getItems or given to setItems, then redraw. Rows are recycled through a TypeViewHolder
 * stored in the view tag.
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
import com.altaro.boss.model.WorkType;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * 应聘类型-适配器
 *
 */
public class TypeAdapter extends BaseAdapter {
    private Context context; // 运行上下文
    private LayoutInflater inflater; // 界面容器
    private Resources resources; // 资源管理器

    /* 数据部分 */
    private ArrayList<WorkType> items; // 类型项目集合

    /**
     * 应聘类型适配器初始化
     */
    public TypeAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<WorkType>();
        AppUtils.init(this.context);
    }

    /**
     * 获取类型总数
     */
    @Override
    public int getCount() {
        // Counts the list last given to setItems; a null list would make this call throw.
        return items.size();
    }

    /**
     * 获取类型项目
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * 获取类型ID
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
        TypeViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_choose_type, parent, false);
            holder = new TypeViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
            holder.text = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            // The recycled view's holder already points at its check box and text, so no lookup is
            // repeated.
            holder = (TypeViewHolder) convertView.getTag();
        }

        // 肯定先设置空，如果下一步被选择了才变为true
        // 因为View会被复用，如果不设置空，复用时选择状态会残留
        holder.checkBox.setChecked(false);

        // 填写类型名
        holder.text.setText(items.get(position).getName());

        // 选中的类型设定为选中状态
        if (items.get(position).isSelected())
            holder.checkBox.setChecked(true);

        return convertView;
    }

    // 取得项目集合
    public ArrayList<WorkType> getItems() {
        // Returns the live list, so flag changes made through it appear on the next redraw.
        return items;
    }

    public void setItems(ArrayList<WorkType> items) {
        // The list is kept by reference, so later changes the caller makes to it affect the count
        // and the rows.
        this.items = items;
    }

    /**
     * 工作类型单元对象，减少对findViewById的调用
     */
    public static class TypeViewHolder {
        public CheckBox checkBox;
        public TextView text;
    }
}
