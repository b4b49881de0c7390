/*
 * Scroll view cast from child index 0 of VerticalSlideLayout to serve as its upper pane. The
 * layout reads this pane's scroll position and top to decide when an upward drag should slide the
 * panes. The shorter constructors chain into the three-argument one with null attributes and style
 * 0.
 */
package com.altaro.boss.views.verticalslideview;

import android.content.Context;
import android.util.AttributeSet;

import com.altaro.boss.views.nestedobservablescrollView.NestedObservableScrollView;

public class VerticalSlideTopScroll extends NestedObservableScrollView {

    boolean allowDragTop = true;
    float dragOffset = 0;
    boolean allowBottomDrag = true;
    public VerticalSlideTopScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public VerticalSlideTopScroll(Context context) {
        this(context, null);
    }


    public VerticalSlideTopScroll(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
}
