/*
 * Fills a fixed grid of four ad cells, sized from the screen width, with images loaded through
 * FrescoHelper. Callers fill the list returned by getItems. Each position that has an entry shows
 * its resolved image URL fitted to the cell. Every position past the end of the list shows a
 * bundled resource centred inside the cell. Entries beyond the fourth are never shown.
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

public class AdGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<AdInfo> items;

    public AdGridAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();

        AppUtils.init(this.context);
    }

    public ArrayList<AdInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class ImageHolder {
        public SimpleDraweeView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_ad, parent, false);
            holder = new ImageHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.sdv_pic);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }

        // Cell width is half the screen width less 11dp, and height is that width times 115/312,
        // using integer division from left to right. For example, on a 1080px screen where 11dp is
        // 33px, the width is 1047/2 = 523 and the height is 523*115/312 = 192.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
        lp.width = (AppUtils.getScreenWidth(context)
                - AppUtils.dpToPx(context, 11.0F)) / 2;
        lp.height = (AppUtils.getScreenWidth(context)
                - AppUtils.dpToPx(context, 11.0F)) / 2 * 115 / 312;
        convertView.setLayoutParams(lp);

        // True only when the list holds an entry for this position, so an empty list puts the
        // placeholder in all four cells.
        if (position <= items.size() - 1) {
            FrescoHelper.setImage(holder.image,
                    FrescoHelper.resolvePath(items.get(position).getImageUrl()));
            holder.image.getHierarchy()
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        } else {
            // placeholder drawable shown in empty slots
            FrescoHelper.setImage(holder.image, "res:/2130837583");
            holder.image.getHierarchy()
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        }

        return convertView;
    }
}
