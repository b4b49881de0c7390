/*
 * Shows each CompanyInfo as a square image cell, each side half the screen width less 25 dp. The
 * image is the cover when one exists, otherwise the first entry of the image array, and otherwise
 * an empty path. The list starts empty and has no setter, so callers fill it through getItems.
 * Cells are recycled through a PhotoViewHolder in the view tag, and both size and image are set
 * again on every bind.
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
import com.altaro.boss.model.CompanyInfo;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * @ClassName: PhotoGridAdapter
 * @Description:以两列网格展示每项的封面图片
 */
public class PhotoGridAdapter extends BaseAdapter
{

    /* 基础组件 */
    private Context context; // 运行上下文
    private LayoutInflater inflater; // 界面容器
    private Resources resources; // 资源管理器

    /* 数据部分 */
    private ArrayList<CompanyInfo> items; // 项目集合

    public PhotoGridAdapter(Context context)
    {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<CompanyInfo>();
        AppUtils.init(this.context);
    }

    /**
     * 获取项目总数
     */
    @Override
    public int getCount()
    {
        return items.size();
    }

    /**
     * 获取项目
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    /**
     * 获取项目ID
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
        PhotoViewHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
            holder = new PhotoViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.sdv_pic);
            convertView.setTag(holder);
        }
        else
        {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        //设置布局参数
        CompanyInfo companyInfo = items.get(position);
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // On a 1080 px screen where 25 dp converts to 75 px, each side is (1080 - 75) / 2 = 502
        // px, with the half pixel lost to integer division. The cast relies on the AbsListView
        // parent having given the inflated cell its params.
        lp.width = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 25.0F)) / 2;
        lp.height = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 25.0F)) / 2;
        convertView.setLayoutParams(lp);

        // 优先显示封面图，否则显示第一张图片
        if (companyInfo.getCoverImage() != null && !companyInfo.getCoverImage().equals(""))
        {
            // A cover counts only when it is non-null and not empty. A blank cover falls through
            // to the image array.
            FrescoHelper.setImage(holder.image, FrescoHelper.resolvePath(companyInfo.getCoverImage()));
        }
        else
        {
            if (companyInfo.getImages() != null && companyInfo.getImages().length > 0)
            {
                FrescoHelper.setImage(holder.image, FrescoHelper.resolvePath(companyInfo.getImages()[0]));
            }
            else
            {
                // With no cover and a null or empty array, an empty path still goes through
                // setImage, so every branch sets the cell's image.
                FrescoHelper.setImage(holder.image, FrescoHelper.resolvePath(""));
            }

        }

        return convertView;
    }

    // 取得项目集合
    public ArrayList<CompanyInfo> getItems()
    {
        return items;
    }

    /**
     * 图片单元对象，减少对findViewById的调用
     */
    public static class PhotoViewHolder
    {
        public SimpleDraweeView image;
    }
}
