/*
 * Drives a pinned-header expandable list of work types. Each group is a header WorkType taken from
 * items. Its single child row is a FlexboxLayout holding one tappable TextView per WorkType whose
 * groupId equals that header's id. setItems supplies the headers, groupItems buckets the full type
 * list into groupedItems by groupId, and setSelectedItems supplies the selection used to mark and
 * disable buttons. setItems and groupItems must both run before drawing, because getChildView
 * looks up each header's id in groupedItems.
 */
package com.altaro.boss.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altaro.boss.R;
import com.altaro.boss.model.WorkType;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.views.FlexboxLayout;
import com.altaro.boss.views.pinnedHeaderList.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.TreeMap;

public class TypeGroupAdapter extends PinnedHeaderAdapter {

    Context context;
    private Resources resources;
    LayoutInflater inflater;

    /**
     * Keys are groupIds in ascending order, and each key maps to its types in input order.
     */
    TreeMap<Integer, ArrayList<WorkType>> groupedItems = new TreeMap<>();  //已排序
    /**
     * Header entries, one per group, in display order.
     */
    ArrayList<WorkType> items = new ArrayList<>();
    /**
     * Types chosen elsewhere; only their id and category are read here, to disable conflicting
     * buttons.
     */
    ArrayList<WorkType> selectedItems = new ArrayList<>();

    private OnTypeClickListener listener;

    public TypeGroupAdapter(Context context) {
        this.context = context;
        this.resources = context.getResources();
        inflater = LayoutInflater.from(context);
        AppUtils.initContext(this.context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    /**
     * Every group has exactly one child: the row holding all of that group's buttons.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    public void setItems(ArrayList<WorkType> items) {
        this.items = items;
    }

    /**
     * Rebuilds the map from scratch, so types from an earlier call are dropped. Removing the list
     * and putting it back keeps insertion order: groupIds 2, 1, 2 yield {1: [second], 2: [first,
     * third]}.
     */
    public void groupItems(ArrayList<WorkType> items) {
        groupedItems = new TreeMap<>();
        for (int i = 0; i < items.size(); i++) {
            WorkType type = items.get(i);
            if (groupedItems.containsKey(type.getGroupId())) {
                ArrayList<WorkType> list = groupedItems.remove(type.getGroupId());
                list.add(type);
                groupedItems.put(type.getGroupId(), list);
            } else {
                ArrayList<WorkType> list = new ArrayList<>();
                list.add(type);
                groupedItems.put(type.getGroupId(), list);
            }
        }
    }

    public void setSelectedItems(ArrayList<WorkType> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_choose_type_content, null);
            holder = new ViewHolder();
            holder.flexLayout = (FlexboxLayout) convertView.findViewById(R.id.flex_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This is null when no type has a groupId equal to this header's id, so every header needs
        // at least one grouped type before its row is bound.
        ArrayList<WorkType> innerItems = groupedItems.get(items.get(groupPosition).getId());

        // The flex row is rebuilt on every bind, so a recycled row never keeps buttons from
        // another group.
        holder.flexLayout.removeAllViews();
        for (int i = 0; i < innerItems.size(); i++) {
            final WorkType workType = innerItems.get(i);
            TextView tv = new TextView(context);
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10), 0);
            // Fits two buttons per line into two thirds of the screen less 30dp; on a 1080px
            // screen at 3x density that is (720 - 90) / 2 = 315px each.
            lp.width = (AppUtils.getScreenWidth(context)*2/3 - AppUtils.dpToPx(context, 30))/2;
            lp.flexGrow = 0;
            tv.setLayoutParams(lp);
            tv.setTextSize(12);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(context.getResources().getColorStateList(R.color.boss_type_button_text));
            tv.setBackgroundResource(R.drawable.boss_type_button_bg);
            tv.setText(workType.getName());
            // Enabled by default; the loop below can turn it off.
            tv.setEnabled(true);

            // A type whose own flag is set is shown as selected and stays enabled; only unselected
            // types go through the conflict check.
            if (workType.isSelected()) {
                tv.setSelected(true);
            } else {
                for (int j = 0; j < selectedItems.size(); j++) {
                    WorkType temp = selectedItems.get(j);
                    //如果选中了其他同类的工种，则不能再选择当前工种
                    if (temp.getId() != workType.getId() && temp.getCategory() == workType.getCategory() && temp.getCategory() != -1)
                        tv.setEnabled(false);
                }
            }

            // The listener receives the WorkType, and the adapter changes no state on a tap, so
            // the caller must update the selection and redraw.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onTypeClick(workType);
                }
            });

            holder.flexLayout.addView(tv);
        }

        return convertView;
    }

    /**
     * Header rows in the list and the pinned header use the same layout, and both show the group's
     * name.
     */
    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_list_choose_type_header_pinned, null);

        TextView name = (TextView) convertView.findViewById(R.id.header);
        name.setText(items.get(groupPosition).getName());

        return convertView;
    }

    @Override
    public View getPinnedHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_list_choose_type_header_pinned, null);

        TextView name = (TextView) convertView.findViewById(R.id.header);
        name.setText(items.get(groupPosition).getName());

        return convertView;
    }

    /**
     * Receives the WorkType behind a tapped button.
     */
    public interface OnTypeClickListener {
        public void onTypeClick(WorkType workType);
    }

    public void setListener(OnTypeClickListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder {
        FlexboxLayout flexLayout;
    }

}
