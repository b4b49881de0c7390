package com.altaro.boss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that reports its size changes (the soft keyboard opening or closing) together with the
 * row to keep in place: the last visible row and the top it needs for its bottom to stay at the
 * list's bottom edge.
 */
public class MyListView extends ListView {

    private OnSizeChangedListener sizeChangedListener;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener == null || oldh == 0 || getChildCount() == 0) {
            return;
        }
        int position = getLastVisiblePosition();
        View last = getChildAt(getChildCount() - 1);
        // The row moves by the change in height, so a keyboard taking 300 px lifts it by 300 px.
        int top = last.getTop() + (h - oldh);
        sizeChangedListener.onSizeChanged(position, top, w, h, oldw, oldh);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int position, int top, int w, int h, int oldw, int oldh);
    }
}
