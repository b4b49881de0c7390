/*
 * Binds Topic records to list rows that show the topic photo, name and memo text. getView inflates
 * a row once, caches its three views in a ViewHolder tag and rebinds them on reuse. setItems
 * replaces the backing list without notifying the list view, and getItems returns that same list.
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
import com.altaro.boss.model.Topic;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private ArrayList<Topic> items;
    
    public TopicAdapter(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        AppUtils.init(this.context);
        // Starts empty so getCount is 0 until setItems is called.
        this.items = new ArrayList<Topic>();
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; row data is read through getItems().
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and its views looked up; recycled rows reuse the cached
        // holder.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_topic, parent,false);
            holder = new ViewHolder();
            
            holder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.sdv_head);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.content = (TextView)convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        Topic item = items.get(position);
        // All three views are set on each bind, so a recycled row shows only this topic's data.
        FrescoHelper.setImage(holder.avatar, FrescoHelper.resolvePath(item.getTopicPhoto()));
        holder.name.setText(item.getName());
        holder.content.setText(item.getTopicMemo());
        return convertView;
    }
    
    public static class ViewHolder{
        SimpleDraweeView avatar ;
        TextView name;
        TextView content;
    }
    
    /**
     * Keeps the given list itself; a null list would make getCount throw.
     */
    public void setItems(ArrayList<Topic> items) {
        this.items = items;
    }
    
    public ArrayList<Topic> getItems() {
        return items;
    }
    
}
