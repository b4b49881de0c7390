/*
 * Measures and places children in wrapped rows. onMeasure measures each child against the parent's
 * spec and closes a row through finishRow when the next child would pass the available width.
 * finishRow remeasures that row to its grown or shrunk widths and records the row's start and
 * height. onLayout replays the recorded rows, so it depends on a measure pass over the same
 * children, and GONE children take no space anywhere.
 */
package com.altaro.boss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit. In each row, children with flexGrow share the space left over, and children with flexShrink
 * are narrowed when one child alone is wider than the row (flexShrink 0 keeps the width).
 */
public class FlexboxLayout extends ViewGroup {

    /**
     * Start index of each row in the child list, filled by onMeasure and used by onLayout.
     */
    private ArrayList<Integer> rowStarts = new ArrayList<Integer>();
    /**
     * Height of each row, margins included, at the same index as its entry in rowStarts; finishRow
     * adds to both lists together.
     */
    private ArrayList<Integer> rowHeights = new ArrayList<Integer>();

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit every child fits in one row, and finishRow then neither grows nor
        // shrinks anything.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        rowStarts.clear();
        rowHeights.clear();
        int rowWidth = 0;
        int widest = 0;
        int count = getChildCount();
        int rowStart = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int horizontalMargins = lp.leftMargin + lp.rightMargin;
            // Each child is first measured at its natural size, with the padding and its own
            // margins taken out of the parent's spec.
            child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + horizontalMargins, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
            int childWidth = child.getMeasuredWidth() + horizontalMargins;
            // The rowWidth > 0 test always admits the first child of a row, even when it alone is
            // wider than the row; finishRow then shrinks it, so a 400 px child in a 300 px row
            // with flexShrink 1 drops to 300 px.
            if (rowWidth > 0 && rowWidth + childWidth > maxRowWidth) {
                widest = Math.max(widest, finishRow(rowStart, i, maxRowWidth, heightMeasureSpec));
                rowStart = i;
                rowWidth = 0;
            }
            rowWidth += childWidth;
        }
        // Closes the last open row; with no children no row is recorded and the height is only the
        // padding.
        if (rowStart < count) {
            widest = Math.max(widest, finishRow(rowStart, count, maxRowWidth, heightMeasureSpec));
        }

        int height = getPaddingTop() + getPaddingBottom();
        for (int h : rowHeights) {
            height += h;
        }
        // Outside EXACTLY the layout hugs its widest row, and AT_MOST also keeps that within the
        // offered size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest, maxRowWidth) + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    /**
     * Grows or shrinks the children [start, end) of one row to the row width and records the row.
     * Returns the row's width after that, margins included.
     */
    private int finishRow(int start, int end, int maxRowWidth, int heightMeasureSpec) {
        int used = 0;
        float grow = 0;
        float shrink = 0;
        for (int i = start; i < end; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            used += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            grow += lp.flexGrow;
            shrink += lp.flexShrink;
        }
        // Negative free space means the row overflows, which happens when a single child is wider
        // than the row.
        int free = maxRowWidth == Integer.MAX_VALUE ? 0 : maxRowWidth - used;
        int rowHeight = 0;
        int rowWidth = 0;
        for (int i = start; i < end; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int newWidth = child.getMeasuredWidth();
            // Free space is split by weight and truncated, so pixels can be left over: 50 px free
            // with grow values 1 and 2 gives 16 px and 33 px, one short of the row.
            if (free > 0 && grow > 0) {
                newWidth += (int) (free * lp.flexGrow / grow);
            } else if (free < 0 && shrink > 0) {
                newWidth += (int) (free * lp.flexShrink / shrink);
            }
            newWidth = Math.max(newWidth, 0);
            // Only changed children are remeasured, at an exact width and the same height spec, so
            // a narrowed text child may come back taller; the row height below is read after this.
            if (newWidth != child.getMeasuredWidth()) {
                child.measure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            rowWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        rowStarts.add(start);
        rowHeights.add(rowHeight);
        return rowWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int row = 0; row < rowStarts.size(); row++) {
            int start = rowStarts.get(row);
            // A row runs up to the next row's start, and the last row to the end of the child
            // list.
            int end = row + 1 < rowStarts.size() ? rowStarts.get(row + 1) : getChildCount();
            int left = getPaddingLeft();
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childLeft = left + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                // Children sit edge to edge apart from their margins; width not taken by flexGrow
                // stays at the row's right end.
                left = childLeft + child.getMeasuredWidth() + lp.rightMargin;
            }
            top += rowHeights.get(row);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes the framework convert them, so the casts to LayoutParams in
        // measure and layout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Params from XML get their size and margins from the superclass; flexGrow and flexShrink
        // keep their field defaults.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Share of a row's leftover width this child takes; 0 takes none.
         */
        public float flexGrow = 0;
        /**
         * Share of a row's overflow this child gives up; 0 keeps its width.
         */
        public float flexShrink = 1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
