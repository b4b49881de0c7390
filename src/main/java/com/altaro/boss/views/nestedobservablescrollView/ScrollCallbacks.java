package com.altaro.boss.views.nestedobservablescrollView;

/**
 * Callbacks of NestedObservableScrollView.
 */
public interface ScrollCallbacks {

    /**
     * Called on every scroll with the new scroll position; firstScroll is true for the first
     * scroll after a touch went down, dragging while the finger is on the view.
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
