/*
 * Feeds a list of people as rows of an avatar and a name, one row per Approval in the held list.
 * Each avatar path goes through FrescoHelper.resolvePath before it is loaded into the row's image
 * view. setList and getList hand the list in and out as the same object, not a copy.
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
import com.altaro.boss.model.Approval;

import java.util.ArrayList;

public class LikePersonAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<Approval> items;

    /**
     * Starts with an empty list, so no rows appear until setList is called.
     */
    public LikePersonAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Rows follow the list exactly. A null list set through setList makes this throw.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class LikeHolder {
        SimpleDraweeView avatar;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LikeHolder holder;
        // Rows are inflated once and reused; the holder tag keeps the two child views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_like, parent, false);
            holder = new LikeHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_head);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (LikeHolder) convertView.getTag();
        }

        Approval item = items.get(position);

        // The image and the name are both set on every call, so a reused row never keeps the last
        // person's avatar or name.
        FrescoHelper.setImage(holder.avatar, FrescoHelper.resolvePath(item.getAvatar()));
        holder.name.setText(item.getName());

        return convertView;
    }

    /**
     * Does not redraw; callers refresh the list view after swapping the list.
     */
    public void setList(ArrayList<Approval> items) {
        this.items = items;
    }

    public ArrayList<Approval> getList() {
        return items;
    }
}
