/*
 * Shows work locations as check-box cells whose checked state comes from each Region2's own
 * selected flag, not from the adapter. Callers change the selection by editing the items reached
 * through getItems, then having the grid redraw. Cell size is fixed only when a view is first
 * inflated, and recycled views keep the square params they were given then.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.Region2;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * @ClassName: NewPlaceAdapter
 * @Description:选择工作地点的适配器
 * 
 */
public class NewPlaceAdapter extends BaseAdapter
{

    /* 基础组件 */
    private Context context; // 运行上下文
    private LayoutInflater inflater; // 界面容器
    private Resources resources; // 资源管理器

    /* 数据部分 */
    private ArrayList<Region2> items; // 工作地点项目集合

    /**
     * 工作地点适配器初始化
     */
    public NewPlaceAdapter(Context context)
    {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<Region2>();
        AppUtils.init(this.context);
    }

    /**
     * 获取地点总数
     */
    @Override
    public int getCount()
    {
        return items.size();
    }

    /**
     * 获取地点项目
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    /**
     * 获取地点ID
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * 获得某个位置的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // 初始化组件
        NewPlaceViewHolder holder = null;
        if (convertView == null)
        {   
            convertView = inflater.inflate(R.layout.item_grid_new_choose_place, parent, false);
            // 每行3个正方形单元
            int width = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 2.0F)) / 3;
            int height = width;
            // Because params are set here and not on every bind, a later change in screen width
            // does not resize recycled cells.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            holder = new NewPlaceViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
            holder.text = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (NewPlaceViewHolder) convertView.getTag();
        }

        // 肯定先设置空，如果下一步被选择了才变为true
        // 因为View会被复用，如果不设置空，复用时选择状态会残留
        holder.checkBox.setChecked(false);

        // 填写地点名
        holder.text.setText(items.get(position).getName());

        // 选中的地点设定为选中状态
        if (items.get(position).isSelected())
            holder.checkBox.setChecked(true);

        return convertView;
    }

    // 取得项目集合
    public ArrayList<Region2> getItems()
    {
        // Returns the stored list itself, so edits to its Region2 objects show on the next redraw.
        return items;
    }

    public void setItems(ArrayList<Region2> items)
    {
        // The list is kept by reference and must not be null, since getCount calls size on it.
        this.items = items;
    }

    /**
     * 工作地点单元对象，减少对findViewById的调用
     */
    public static class NewPlaceViewHolder
    {
        public CheckBox checkBox;
        public TextView text;
    }
}
