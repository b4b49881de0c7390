/*
 * Keeps a list of strings and a scroll offset in pixels, draws the items around the middle line
 * from that offset, and turns drags and flings into offset changes. Touch moves the offset
 * directly, while a Scroller animates flings and the final snap; computeScroll feeds the
 * Scroller's position back into the offset. settle snaps to the nearest item and is the only place
 * that reports a change to the listener, so setCurrentItem and setItems change the item without
 * reporting.
 */
package com.altaro.boss.views.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of the picker dialogs: a column of texts that is dragged or flung up and down and
 * always comes to rest with one item between the two lines in the middle, the current item.
 */
class WheelView extends View {

    /**
     * The wheel asks for five item heights, with the middle one as the current item.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<String>();
    /**
     * 40dp in pixels; every offset and index conversion divides or multiplies by it.
     */
    private int itemHeight;
    /**
     * Scroll position in pixels: the current item times itemHeight when at rest.
     */
    private int offset = 0;
    private int currentItem = 0;
    private Paint textPaint;
    private Paint linePaint;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * The last touch y, so that each move adds only its own delta.
     */
    private float lastY;
    private int minFlingVelocity;
    private OnWheelChangedListener listener;

    WheelView(Context context) {
        super(context);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        linePaint = new Paint();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        // Re-clamps the old index to the new list, so a shorter list moves the wheel to its last
        // item.
        setCurrentItem(currentItem);
    }

    List<String> getItems() {
        return items;
    }

    /**
     * Moves to an item without animation; an index out of range is brought into it.
     */
    void setCurrentItem(int index) {
        // Stops any fling or snap, or computeScroll would go on overwriting the new offset.
        scroller.forceFinished(true);
        // An empty list gives max(0, -1) = 0, so currentItem stays 0 while getCurrentItem reports
        // -1.
        currentItem = Math.max(0, Math.min(index, items.size() - 1));
        offset = currentItem * itemHeight;
        invalidate();
    }

    /**
     * The item at rest in the middle; -1 when the wheel is empty.
     */
    int getCurrentItem() {
        return items.isEmpty() ? -1 : currentItem;
    }

    void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows resolveSize, so an AT_MOST or EXACTLY parent can make it shorter than
        // the five items.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        // Half the sum of descent and ascent, which puts the text's middle on y rather than its
        // baseline.
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        // One item is drawn beyond each visible edge: at offset 280 with 40-pixel items, index 7
        // is in the middle and items 4 to 10 are drawn.
        int first = Math.max(0, offset / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(items.size() - 1, offset / itemHeight + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            // Item i is at the middle exactly when offset equals i times itemHeight.
            int y = centerY + i * itemHeight - offset;
            int distance = Math.abs(y - centerY);
            // Items fade with their distance from the middle.
            int alpha = Math.max(60, 255 - distance * 255 / (itemHeight * 3));
            textPaint.setColor(distance < itemHeight / 2 ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha(alpha);
            String text = items.get(i);
            canvas.drawText(text == null ? "" : text, getWidth() / 2f, y + textOffset, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            // An empty wheel declines the touch, so it cannot be dragged.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging the finger down lowers the offset and brings earlier items to the
                // middle; clamp stops the drag at the first and last item.
                offset = clamp(offset - (int) (event.getY() - lastY));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, the unit the fling threshold is compared against.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because the offset grows when the finger moves up.
                    scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset());
                    // Ends the fling on an item.
                    int end = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
                    scroller.setFinalY(clamp(end));
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each call moves the offset one animation step until the Scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                // After a fling, settle finds the offset already on an item and reports it; after
                // a snap it does the same.
                settle();
            }
        }
    }

    /**
     * Slides to the nearest item, and reports it when it differs from the last one.
     */
    private void settle() {
        // Rounds to the nearest item and clamps it into the list, so a half-way offset of 20 with
        // 40-pixel items goes to item 1.
        int index = Math.max(0, Math.min(Math.round(offset / (float) itemHeight), items.size() - 1));
        int target = index * itemHeight;
        if (target != offset) {
            // A 200 ms snap; settle runs again from computeScroll once it ends.
            scroller.startScroll(0, offset, 0, target - offset, 200);
            invalidate();
            return;
        }
        // Only a change of item reaches the listener, so letting the same item go again reports
        // nothing.
        if (index != currentItem) {
            currentItem = index;
            if (listener != null) {
                listener.onChanged(this, index);
            }
        }
    }

    private int maxOffset() {
        // With one item or none the wheel cannot scroll.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(value, maxOffset()));
    }

    interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int index);
    }
}
