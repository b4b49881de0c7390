package com.altaro.boss.views.pinnedHeaderList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows grouped data in a flat list: each group is one header row followed by its children.
 * PinnedHeaderListView keeps the header of the group at the top of the list pinned there.
 */
public abstract class PinnedHeaderAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CHILD = 1;

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract Object getChild(int groupPosition, int childPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    public abstract View getPinnedHeaderView(int groupPosition, View convertView, ViewGroup parent);

    /**
     * The number of child rows of a group; with its header the group takes one row more.
     */
    public int getGroupSize(int groupPosition) {
        return getChildrenCount(groupPosition);
    }

    /**
     * The group a flat list position belongs to. Positions past the end give the last group.
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        int groupCount = getGroupCount();
        for (int group = 0; group < groupCount; group++) {
            int end = start + getGroupSize(group) + 1;
            if (position < end) {
                return group;
            }
            start = end;
        }
        return Math.max(groupCount - 1, 0);
    }

    /**
     * The index within its group of a flat position: -1 for the header row.
     */
    int getPositionInSection(int position) {
        int start = 0;
        int groupCount = getGroupCount();
        for (int group = 0; group < groupCount; group++) {
            int end = start + getGroupSize(group) + 1;
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    /**
     * The flat position of a group's header row.
     */
    int getPositionForSection(int groupPosition) {
        int position = 0;
        for (int group = 0; group < groupPosition; group++) {
            position += getGroupSize(group) + 1;
        }
        return position;
    }

    @Override
    public int getCount() {
        int count = 0;
        int groupCount = getGroupCount();
        for (int group = 0; group < groupCount; group++) {
            count += getGroupSize(group) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int child = getPositionInSection(position);
        return child == -1 ? null : getChild(getSectionForPosition(position), child);
    }

    @Override
    public long getItemId(int position) {
        int child = getPositionInSection(position);
        return child == -1 ? position : getChildId(getSectionForPosition(position), child);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getPositionInSection(position) == -1 ? TYPE_HEADER : TYPE_CHILD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int group = getSectionForPosition(position);
        int child = getPositionInSection(position);
        if (child == -1) {
            return getGroupView(group, convertView, parent);
        }
        return getChildView(group, child, convertView, parent);
    }
}
