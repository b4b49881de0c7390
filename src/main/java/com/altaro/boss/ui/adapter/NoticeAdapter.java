/*
 * Turns a list of MessageItem notices into recycled list rows, each showing an unread marker, a
 * time, the content text and, in select mode, a checkbox. getView binds one item at a time onto a
 * NoticeHolder cached in the row's tag. The selectMode flag and each item's selected field are the
 * shared state that the checkbox reads and writes. Row taps go to an optional NoticeListener.
 * exitSelectMode clears every selection and redraws, while the item setters leave redrawing to the
 * caller.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.MessageItem;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.EmojiMTextView;

import java.util.ArrayList;

/**
 * 公告适配器
 */
public class NoticeAdapter extends BaseAdapter {

    /**
     * Callback for taps on a row's main layout, given the bound notice and its row index.
     */
    public interface NoticeListener {
        void onItemClick(MessageItem notice, int position);
    }

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private NoticeListener listener;
    /**
     * When true, getView shows each row's checkbox, ticked from the item's selected field; when
     * false the checkbox is hidden.
     */
    private boolean selectMode = false;
    /**
     * Backing list; setItems stores the caller's list itself, so the adapter and the caller share
     * later changes.
     */
    private ArrayList<MessageItem> items;

    public NoticeAdapter(Context context) {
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
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids shift whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // BaseAdapter gives every row type 0, so all rows share one recycled layout.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NoticeHolder holder = null;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_notice, parent, false);
            holder = new NoticeHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_view);
            holder.newMessageIcon = (ImageView) convertView.findViewById(R.id.iv_new_message);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = (EmojiMTextView) convertView.findViewById(R.id.tv_content);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_list_select);
            holder.fullLayout = (LinearLayout) convertView.findViewById(R.id.ll_view_full);
            convertView.setTag(holder);
        }
        else {
            holder = (NoticeHolder) convertView.getTag();
        }
        final MessageItem message = items.get(position);
        // The marker shows for any flag other than 0 and -1; for example, a flag of 1 shows it and
        // -1 hides it.
        if (message.getNewFlag() != 0 && message.getNewFlag() != -1) {
            holder.newMessageIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.newMessageIcon.setVisibility(View.GONE);
        }
        // A non-empty summary caps the content at six lines and shows fullLayout; otherwise the
        // content may use any number of lines. Both branches set both values, so a recycled row
        // carries nothing over from its last item.
        if (message.getSummary() != null && !message.getSummary().equals("")) {
            holder.contentView.setMaxLines(6);
            holder.fullLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.contentView.setMaxLines(Integer.MAX_VALUE);
            holder.fullLayout.setVisibility(View.GONE);
        }
        holder.contentView.setEmojiText(message.getContent());
        // A time of -1 shows no time.
        if (message.getTime() != -1) {
            holder.timeView.setText(AppUtils.formatDate(message.getTime()));
        }
        else {
            // Cleared rather than skipped, so a recycled row does not keep the previous notice's
            // time.
            holder.timeView.setText("");
        }
        // The old listener is detached first, because setChecked on a recycled row would otherwise
        // fire it and write the state into the item that row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (message.isSelected()) {
                holder.checkBox.setChecked(true);
            }
            else {
                holder.checkBox.setChecked(false);
            }
        }
        else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the new state into the item at the index captured when this row was
                // bound.
                items.get(position).setSelected(isChecked);
            }
        });
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(message, position);
                }
            }
        });
        return convertView;
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    public void enterSelectMode() {
        // Only sets the flag; checkboxes appear as rows are next bound.
        selectMode = true;
    }

    public void exitSelectMode() {
        // Clears every item's selection before redrawing, so re-entering select mode starts with
        // no boxes ticked.
        selectMode = false;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Neither this nor addItems calls notifyDataSetChanged; the caller must do so for the list to
     * redraw.
     */
    public void setItems(ArrayList<MessageItem> items) {
        this.items = items;
    }

    public void addItems(ArrayList<MessageItem> items) {
        this.items.addAll(items);
    }

    public ArrayList<MessageItem> getItems() {
        return items;
    }

    public void setListener(NoticeListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's child views so that getView avoids repeated findViewById lookups on
     * recycled rows.
     */
    public static class NoticeHolder {
        LinearLayout layout;
        ImageView newMessageIcon;
        TextView timeView;
        EmojiMTextView contentView;
        CheckBox checkBox;
        LinearLayout fullLayout;
    }
}
