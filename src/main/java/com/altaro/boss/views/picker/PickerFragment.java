package com.altaro.boss.views.picker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The drop-down picker of the region, type and sort tabs: up to three lists side by side, each
 * filled by the screen's adapter. A tap in a list is reported with its column (1, 2 or 3); the
 * screen then fills the next column and shows the columns up to it with selectXxxColumn.
 */
public class PickerFragment extends Fragment {

    private static final int[] COLUMN_COLORS = {0xFFF2F2F2, 0xFFF8F8F8, Color.WHITE};

    private ListAdapter[] adapters = new ListAdapter[3];
    private int[] selections = new int[3];
    private ListView[] columns = new ListView[3];
    /**
     * How many columns, from the left, are shown.
     */
    private int shownColumns = 1;
    private boolean shown = false;
    private OnItemSelectListener onItemSelectListener;

    public static PickerFragment newInstance() {
        return new PickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        LinearLayout root = new LinearLayout(getActivity()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The lists take the height of their rows, up to half the screen.
                int size = MeasureSpec.getSize(heightMeasureSpec);
                int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
            }
        };
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Taps between the rows stay in the picker instead of reaching the shade behind it.
        root.setClickable(true);
        for (int i = 0; i < columns.length; i++) {
            final int column = i + 1;
            ListView list = new ListView(getActivity());
            list.setBackgroundColor(COLUMN_COLORS[i]);
            list.setCacheColorHint(Color.TRANSPARENT);
            list.setDivider(new ColorDrawable(0xFFE5E5E5));
            list.setDividerHeight(1);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(column, parent, view, position, id);
                    }
                }
            });
            root.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            columns[i] = list;
            if (adapters[i] != null) {
                list.setAdapter(adapters[i]);
                list.setSelection(selections[i]);
            }
        }
        updateColumns();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        columns = new ListView[3];
    }

    private void setColumnAdapter(int index, ListAdapter adapter) {
        adapters[index] = adapter;
        if (columns[index] != null) {
            columns[index].setAdapter(adapter);
            columns[index].setSelection(selections[index]);
        }
        updateColumns();
    }

    private void setColumnSelection(int index, int position) {
        selections[index] = position;
        ListView list = columns[index];
        // Only scrolls when the row is out of sight, so a tapped row stays where it is.
        if (list != null && list.getAdapter() != null
                && (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition())) {
            list.setSelection(position);
        }
    }

    /**
     * Shows the columns 1 to count that have an adapter and hides the others.
     */
    private void showColumns(int count) {
        shownColumns = count;
        updateColumns();
    }

    private void updateColumns() {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] != null) {
                columns[i].setVisibility(i < shownColumns && adapters[i] != null ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setFirstAdapter(ListAdapter adapter) {
        setColumnAdapter(0, adapter);
    }

    public void setSecondAdapter(ListAdapter adapter) {
        setColumnAdapter(1, adapter);
    }

    public void setThirdAdapter(ListAdapter adapter) {
        setColumnAdapter(2, adapter);
    }

    public void setFirstSelection(int position) {
        setColumnSelection(0, position);
    }

    public void setSecondSelection(int position) {
        setColumnSelection(1, position);
    }

    public void setThirdSelection(int position) {
        setColumnSelection(2, position);
    }

    public void setFirstIndex(int position) {
        setFirstSelection(position);
    }

    public void setSecondIndex(int position) {
        setSecondSelection(position);
    }

    public void setThirdIndex(int position) {
        setThirdSelection(position);
    }

    /**
     * The first column is the last one shown; the columns right of it hide.
     */
    public void selectFirstColumn() {
        showColumns(1);
    }

    public void selectSecondColumn() {
        showColumns(2);
    }

    public void selectThirdColumn() {
        showColumns(3);
    }

    public void advanceToSecond() {
        selectFirstColumn();
    }

    public void advanceToThird() {
        selectSecondColumn();
    }

    public void advanceToFourth() {
        selectThirdColumn();
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public void setOpen(boolean open) {
        setShown(open);
    }

    public boolean isOpen() {
        return isShown();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    public interface OnItemSelectListener {
        /**
         * @param column the list tapped: 1, 2 or 3 from the left
         */
        void onItemSelect(int column, AdapterView<?> parent, View view, int position, long id);
    }
}
