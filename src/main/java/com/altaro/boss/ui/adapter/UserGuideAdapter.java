/*
 * Binds UserGuide entries to list rows that show only each entry's title. A row is inflated once
 * with its title view cached in a ViewHolder tag, and reused rows only get the new title. setItems
 * swaps the backing list without notifying the list view.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.UserGuide;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class UserGuideAdapter extends BaseAdapter{
    
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private ArrayList<UserGuide> items;
    
    public UserGuideAdapter(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        AppUtils.init(this.context);
        // Starts empty so no rows show until setItems is called.
        this.items = new ArrayList<UserGuide>();
    }
    
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; entries are read through getItems().
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches the title view only when no recycled row is offered.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_guide, parent,false);
            holder = new ViewHolder();
            
            holder.title = (TextView)convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        UserGuide item = items.get(position);
        holder.title.setText(item.getTitle());
        return convertView;
    }
    
    public static class ViewHolder{
        TextView title;
    }
    
    /**
     * Keeps the given list itself rather than a copy; the caller has to notify the adapter
     * afterwards.
     */
    public void setItems(ArrayList<UserGuide> items) {
        this.items = items;
    }
    
    public ArrayList<UserGuide> getItems() {
        return items;
    }

}
