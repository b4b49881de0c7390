/*
 * Scroll view cast from child index 1 of VerticalSlideLayout to serve as its lower pane. Its
 * allowDragTop flag is read by the layout's shouldIntercept: a downward drag with this pane's
 * content at scroll position 0 slides the panes back only while the flag is true.
 */
package com.altaro.boss.views.verticalslideview;

import android.content.Context;
import android.util.AttributeSet;

import com.altaro.boss.views.nestedobservablescrollView.NestedObservableScrollView;

public class VerticalSlideBottomScroll extends NestedObservableScrollView {

    /**
     * Defaults to true. Because shouldIntercept reads it on every move, a change made through
     * setAllowDragTop takes effect on the next move.
     */
    boolean allowDragTop = true;
   float dragOffset = 0;
    boolean allowBottomDrag = true;
    public VerticalSlideBottomScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public VerticalSlideBottomScroll(Context context) {
        this(context, null);
    }


    public VerticalSlideBottomScroll(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 是否允许在滑动到顶部后继续下拉切换回顶部view
     */
    public boolean getAllowDragTop() {
        return allowDragTop;
    }

    public void setAllowDragTop(boolean allowDragTop) {
        this.allowDragTop = allowDragTop;
    }


}
