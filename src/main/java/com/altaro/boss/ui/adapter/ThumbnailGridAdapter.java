/*
 * Shows up to four image URLs as square cells, each side half the screen width less 25 dp. Six
 * URLs still give only four cells, at positions 0 to 3. setItems stores the list by reference, and
 * the constructor's empty list shows nothing until it is called. Cells are recycled through a
 * ThumbnailViewHolder in the view tag, and both size and image are set again on every bind.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * @ClassName: ThumbnailGridAdapter
 * @Description:展示最多4张图片
 */
public class ThumbnailGridAdapter extends BaseAdapter
{

    /* 基础组件 */
    private Context context; // 运行上下文
    private LayoutInflater inflater; // 界面容器
    private Resources resources; // 资源管理器

    /* 数据部分 */
    private ArrayList<String> items; // 图片地址集合

    /**
     * 缩略图适配器初始化
     */
    public ThumbnailGridAdapter(Context context)
    {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<String>();
        AppUtils.init(this.context);
    }

    /**
     * 获取图片总数
     */
    @Override
    public int getCount()
    {
        //只显示4张，即便>4个数据.
        return items.size() <= 4 ? items.size() : 4;
    }

    /**
     * 获取图片项目
     */
    @Override
    public Object getItem(int position)
    {
        // Returns null for every position, so getView reads the URL for a cell from the list
        // directly.
        return null;
    }

    /**
     * 获取图片ID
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
        ThumbnailViewHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
            holder = new ThumbnailViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.sdv_pic);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ThumbnailViewHolder) convertView.getTag();
        }

        //设置布局参数
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // On a 1080 px screen where 25 dp converts to 75 px, each side is (1080 - 75) / 2 = 502
        // px. The cast depends on the AbsListView parent having supplied the cell's params during
        // inflate.
        lp.width = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 25.0F)) / 2;
        lp.height = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 25.0F)) / 2;
        convertView.setLayoutParams(lp);

        //显示图片
        FrescoHelper.setImage(holder.image, FrescoHelper.resolvePath(items.get(position)));

        return convertView;
    }

    public void setItems(ArrayList<String> items)
    {
        // The list must not be null, since getCount reads its size.
        this.items = items;
    }

    /**
     * 图片单元对象，减少对findViewById的调用
     */
    public static class ThumbnailViewHolder
    {
        public SimpleDraweeView image;
    }
}
