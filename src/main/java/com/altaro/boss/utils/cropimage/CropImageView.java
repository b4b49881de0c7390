/*
 * A finger-down picks one crop area, and each later move passes only the change since the previous
 * event to that area until the finger lifts or the gesture is cancelled. The areas are drawn after
 * the picture in list order and are re-mapped to the image matrix on every layout.
 */
package com.altaro.boss.utils.cropimage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * The crop screen's image view: draws the crop areas (highlightViews) over the picture and lets
 * the user move an area by dragging inside it or resize it by dragging its edges.
 */
public class CropImageView extends ImageViewTouchBase {

    /**
     * On finger-down the first area in this list that reports a hit takes the gesture.
     */
    public ArrayList<HighlightView> highlightViews = new ArrayList<HighlightView>();

    private HighlightView motionHighlightView;
    /**
     * The hit code from getHit, kept for the whole gesture, so a drag that starts on an edge keeps
     * resizing even after the finger leaves that edge.
     */
    private int motionEdge;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void add(HighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The areas follow the picture when the view gets its size.
        for (HighlightView hv : highlightViews) {
            hv.setMatrix(getImageMatrix());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : highlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The inner break leaves only this loop; when no area is hit, the picked area
                // stays as it was, null after a finished gesture.
                for (HighlightView hv : highlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        motionEdge = edge;
                        motionHighlightView = hv;
                        lastX = event.getX();
                        lastY = event.getY();
                        // Touching an area gives it the focus.
                        for (HighlightView other : highlightViews) {
                            other.setFocus(other == hv);
                        }
                        invalidate();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    // Deltas are measured from the last event, not from the down point, so a
                    // 10-pixel step right passes dx 10 however far the drag has gone.
                    motionHighlightView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionHighlightView = null;
                break;
            default:
                break;
        }
        // Every event is consumed so the rest of the gesture keeps coming to this view.
        return true;
    }
}
