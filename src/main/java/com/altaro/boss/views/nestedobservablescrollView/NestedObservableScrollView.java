package com.altaro.boss.views.nestedobservablescrollView;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * A NestedScrollView that reports its scrolling and touches to ScrollCallbacks. With
 * needCatchTouchEvent (the default) a touch that starts here asks the parents not to take it over.
 */
public class NestedObservableScrollView extends NestedScrollView {

    private ScrollCallbacks callbacks;
    private boolean needCatchTouchEvent = true;
    private int prevScrollY;
    private boolean firstScroll;
    private boolean dragging;
    private ScrollState scrollState = ScrollState.STOP;

    public NestedObservableScrollView(Context context) {
        this(context, null);
    }

    public NestedObservableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewCallbacks(ScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setNeedCatchTouchEvent(boolean needCatchTouchEvent) {
        this.needCatchTouchEvent = needCatchTouchEvent;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (prevScrollY < t) {
            scrollState = ScrollState.UP;
        } else if (t < prevScrollY) {
            scrollState = ScrollState.DOWN;
        }
        prevScrollY = t;
        if (callbacks != null) {
            callbacks.onScrollChanged(t, firstScroll, dragging);
        }
        firstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch on a child reaches here first, so the down is seen even if a child takes it.
            firstScroll = true;
            dragging = true;
            scrollState = ScrollState.STOP;
            if (needCatchTouchEvent) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            if (callbacks != null) {
                callbacks.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
            // A child took the up or cancel, so onTouchEvent did not see it.
            endDrag();
        }
        return handled;
    }

    private void endDrag() {
        firstScroll = false;
        dragging = false;
        if (callbacks != null) {
            callbacks.onUpOrCancelMotionEvent(scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return super.onTouchEvent(ev);
    }
}
