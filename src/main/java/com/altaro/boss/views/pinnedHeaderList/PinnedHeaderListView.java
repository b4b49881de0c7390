/*
 * Draws, after the rows, the header of the group that holds the first visible row, pinned at the
 * top padding edge. setAdapter keeps the adapter only when it is a PinnedHeaderAdapter, and
 * dispatchDraw asks it for the group, the header view and the next header's position on each
 * frame. The header view and its group are cached between frames so that the view is only
 * re-measured when something changed.
 */
package com.altaro.boss.views.pinnedHeaderList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list for a PinnedHeaderAdapter that draws the header of the topmost group over the top edge.
 * When the next group's header reaches it, the pinned one is pushed up and out.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Null when the adapter set is not a PinnedHeaderAdapter, which turns the pinning off.
     */
    private PinnedHeaderAdapter pinnedAdapter;
    private View pinnedHeader;
    /**
     * The group whose header was last laid out; -1 until the first draw.
     */
    private int pinnedSection = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter drops the cached header, so it is never reused across adapters.
        pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        pinnedHeader = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedAdapter == null || pinnedAdapter.getCount() == 0 || getChildCount() == 0) {
            return;
        }
        // List header views added to the ListView come before the adapter's rows, so they are
        // subtracted to get an adapter position.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0) {
            // A list header view is at the top, so nothing is pinned yet.
            return;
        }
        int section = pinnedAdapter.getSectionForPosition(first);
        // The adapter fills the same view again for each group, as a list row would be reused.
        View header = pinnedAdapter.getPinnedHeaderView(section, pinnedHeader, this);
        // Measuring only on a new view, a new group or a pending layout request keeps each frame
        // from re-measuring the same header.
        if (header != pinnedHeader || section != pinnedSection || header.isLayoutRequested()) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        pinnedHeader = header;
        pinnedSection = section;

        int offset = 0;
        int nextHeaderPosition = pinnedAdapter.getPositionForSection(section + 1);
        // Turns the adapter position into a child index: with the next header at position 12, one
        // list header view and row 10 first visible, it is child 3.
        int nextIndex = nextHeaderPosition + getHeaderViewsCount() - getFirstVisiblePosition();
        if (section + 1 < pinnedAdapter.getGroupCount() && nextIndex >= 0 && nextIndex < getChildCount()) {
            int nextTop = getChildAt(nextIndex).getTop();
            if (nextTop < header.getMeasuredHeight() + getPaddingTop()) {
                // With a header 40 pixels tall, no top padding and the next header's top at 25,
                // the offset is -15, so the pinned header's bottom meets the next header.
                offset = nextTop - header.getMeasuredHeight() - getPaddingTop();
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        header.draw(canvas);
        canvas.restore();
    }
}
