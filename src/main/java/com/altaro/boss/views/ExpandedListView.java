package com.altaro.boss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list laid out at the full height of its rows, for lists inside a scroll view (the home
 * page's sections, whose scroll boundaries add up the lists' full heights).
 */
public class ExpandedListView extends ListView {

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
