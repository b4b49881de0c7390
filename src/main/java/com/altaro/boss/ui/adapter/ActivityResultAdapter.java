/*
 * Binds a list of activity records to rows that show a formatted time, a signed amount and an
 * account label. Each recycled row keeps a holder that caches its three text views. Records come
 * only from setItems, which puts the caller's list in place as is. getCount and getView then read
 * that list, so the caller must set it before the list is drawn and refresh the adapter
 * afterwards.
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
import com.altaro.boss.model.ActivityRecord;
import com.altaro.boss.utils.AppUtils;

import java.util.ArrayList;

public class ActivityResultAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private ArrayList<ActivityRecord> items;

    /**
     * Starts with an empty list, so getCount returns zero until setItems is called. AppUtils is
     * initialised here with the given context.
     */
    public ActivityResultAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        AppUtils.init(this.context);
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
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

    public static class ResultHolder {
        TextView time;
        TextView amount;
        TextView account;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultHolder holder;
        // Only a newly inflated row looks up its views; a recycled row gets them back from the tag
        // that is set here.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_list_activity_result, parent, false);
            holder = new ResultHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_data);
            holder.account = (TextView) convertView.findViewById(R.id.tv_account);
            convertView.setTag(holder);
        } else {
            holder = (ResultHolder) convertView.getTag();
        }

        ActivityRecord item = items.get(position);
        holder.time.setText(AppUtils.formatTime(item.getTime()));
        // The sign prefix is worked out from the record's buy time, not from the value shown after it.
        holder.amount.setText(AppUtils.getSignPrefix(item.getTime()) + item.getBuyMsTime());
        String name = item.getAccountName();
        // without a name, show the account number masked
        if (name == null || name.equals("")) {
            name = item.getAccountNumber().substring(0, 3) + "****"
                    + item.getAccountNumber().substring(
                    item.getAccountNumber().length() - 4,
                    item.getAccountNumber().length());
        }
        holder.account.setText(name);

        return convertView;
    }

    public void setItems(ArrayList<ActivityRecord> items) {
        this.items = items;
    }
}
