/*
 * Fills a grid with exactly three square ad cells, each drawn from the ad list when an ad exists
 * at that position and from a fixed placeholder resource otherwise. Callers fill the list returned
 * by getItems, and the constructor runs AppUtils.init before any getView sizes a cell. On every
 * bind, getView resizes the cell and resets both the image and its scale type, so a recycled cell
 * never keeps a previous ad.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.altaro.boss.R;
import com.altaro.boss.image.FrescoHelper;
import com.altaro.boss.model.AdInfo;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

/**
 * @ClassName: AdBannerAdapter
 * @Description:展示3个广告位，不足时显示占位图
 */
public class AdBannerAdapter extends BaseAdapter
{

    /* 基础组件 */
    private Context context; // 运行上下文
    private LayoutInflater inflater; // 界面容器
    private Resources resources; // 资源管理器

    /* 数据部分 */
    private ArrayList<AdInfo> items; // 广告项目集合

    public AdBannerAdapter(Context context)
    {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<AdInfo>();
        AppUtils.init(this.context);
    }

    /**
     * 获取广告位总数
     */
    @Override
    public int getCount()
    {
        // The count ignores the list size. With two ads, positions 0 and 1 show them and position
        // 2 shows the placeholder, and any ads past the third are never shown.
        return 3;
    }

    /**
     * 获取广告项目
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    /**
     * 获取广告ID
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
        AdViewHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_grid_ad, parent, false);
            holder = new AdViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.sdv_pic);
            convertView.setTag(holder);
        }
        else
        {
            holder = (AdViewHolder) convertView.getTag();
        }

        //设置布局参数
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
        // Cells are square, each side a third of the screen width less 12 dp. On a 1080 px screen
        // where 12 dp converts to 36 px, each side is (1080 - 36) / 3 = 348 px. The cast relies on
        // the AbsListView parent having given the inflated cell its params.
        lp.width = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 12.0F)) / 3;
        lp.height = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 12.0F)) / 3;
        convertView.setLayoutParams(lp);

        //显示图片
        if (position <= items.size() - 1)
        {
            // The test position <= size - 1 means position < size. With an empty list, size - 1 is
            // -1, so all three cells take the placeholder branch.
            FrescoHelper.setImage(holder.image, FrescoHelper.resolvePath(items.get(position).getImageUrl()));
            // 设置图片宽度能适应屏幕
            holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        else
        {
            //占位广告
            FrescoHelper.setImage(holder.image, "res:/2130837583");
            holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        }

        return convertView;
    }

    // 取得项目集合
    public ArrayList<AdInfo> getItems()
    {
        return items;
    }

    /**
     * 广告单元对象，减少对findViewById的调用
     */
    public static class AdViewHolder
    {
        public SimpleDraweeView image;
    }
}
