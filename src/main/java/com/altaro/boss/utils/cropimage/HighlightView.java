/*
 * A crop area keeps its rectangle in bitmap coordinates and rebuilds the on-screen rectangle from
 * the image matrix before each draw, hit test and drag, so it follows matrix changes. setup must
 * run first to set the matrix, picture bounds, shape and starting rectangle. The view asks getHit
 * which part a touch lands on, then passes each drag to handleMotion, which turns screen pixels
 * into bitmap pixels and either moves the area or grows it, kept within the picture.
 */
package com.altaro.boss.utils.cropimage;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * One crop area over the picture of a CropImageView. The area is kept in bitmap coordinates
 * (getCropRect) and drawn through the view's image matrix; the focused area darkens the rest of
 * the picture.
 */
public class HighlightView {

    /**
     * Bit flags: getHit ORs edges onto GROW_NONE, so a touch near the left and top edges gives 1 |
     * 2 | 8 = 11; handleMotion reads edges by their masks, and MOVE is used alone.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;

    private static final float MIN_SIZE = 25F;

    private final View view;
    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private Rect drawRect = new Rect();
    private boolean circle;
    private boolean maintainAspectRatio;
    private float initialAspectRatio = 1F;
    private boolean focused;

    private final Paint dimPaint = new Paint();
    private final Paint outlinePaint = new Paint();

    public HighlightView(View view) {
        this.view = view;
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        this.circle = circle;
        // A circle always keeps its ratio, so it stays round while resized.
        this.maintainAspectRatio = circle || maintainAspectRatio;
        this.matrix.set(m);
        this.imageRect.set(imageRect);
        this.cropRect.set(cropRect);
        // A 200 by 100 area gives 2; a zero height falls back to 1 instead of dividing by zero.
        initialAspectRatio = cropRect.height() == 0 ? 1F : cropRect.width() / cropRect.height();

        dimPaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3F);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setARGB(255, 255, 165, 0);
        computeLayout();
    }

    /** Follows a new image matrix of the view (after layout). */
    void setMatrix(Matrix m) {
        matrix.set(m);
        computeLayout();
        view.invalidate();
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    /** The area in bitmap coordinates. */
    public Rect getCropRect() {
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    private void computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        drawRect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    void draw(Canvas canvas) {
        computeLayout();
        Path path = new Path();
        if (circle) {
            path.addCircle(drawRect.exactCenterX(), drawRect.exactCenterY(), drawRect.width() / 2F, Path.Direction.CW);
        } else {
            path.addRect(new RectF(drawRect), Path.Direction.CW);
        }
        if (focused) {
            Rect viewRect = new Rect();
            view.getDrawingRect(viewRect);
            // The clip leaves out the area so only the rest of the view is dimmed; restore drops
            // the clip so the outline and later drawing are not cut.
            canvas.save();
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewRect, dimPaint);
            canvas.restore();
        }
        canvas.drawPath(path, outlinePaint);
    }

    /** Which part of the area the screen point touches: an edge (to resize), inside (MOVE) or none. */
    int getHit(float x, float y) {
        computeLayout();
        // The touch tolerance is 20 density-independent pixels, 40 screen pixels at density 2.
        final float hysteresis = 20F * view.getResources().getDisplayMetrics().density;
        int edge = GROW_NONE;
        if (circle) {
            float dx = x - drawRect.exactCenterX();
            float dy = y - drawRect.exactCenterY();
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float radius = drawRect.width() / 2F;
            // Near the circle line, the larger of dx and dy picks a single edge, so a touch
            // straight above the centre resizes from the top.
            if (Math.abs(distance - radius) <= hysteresis) {
                if (Math.abs(dy) > Math.abs(dx)) {
                    edge = dy < 0 ? GROW_TOP_EDGE : GROW_BOTTOM_EDGE;
                } else {
                    edge = dx < 0 ? GROW_LEFT_EDGE : GROW_RIGHT_EDGE;
                }
            } else if (distance < radius) {
                edge = MOVE;
            }
            return edge;
        }
        // An edge counts only when the touch also lies within the area's span on the other axis,
        // widened by the tolerance, so a point far above the rectangle but level with its left
        // side is no left-edge hit.
        boolean verticalCheck = y >= drawRect.top - hysteresis && y < drawRect.bottom + hysteresis;
        boolean horizontalCheck = x >= drawRect.left - hysteresis && x < drawRect.right + hysteresis;
        if (Math.abs(drawRect.left - x) < hysteresis && verticalCheck) {
            edge |= GROW_LEFT_EDGE;
        }
        if (Math.abs(drawRect.right - x) < hysteresis && verticalCheck) {
            edge |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(drawRect.top - y) < hysteresis && horizontalCheck) {
            edge |= GROW_TOP_EDGE;
        }
        if (Math.abs(drawRect.bottom - y) < hysteresis && horizontalCheck) {
            edge |= GROW_BOTTOM_EDGE;
        }
        // Touches inside the area but away from every edge move it whole.
        if (edge == GROW_NONE && drawRect.contains((int) x, (int) y)) {
            edge = MOVE;
        }
        return edge;
    }

    /** Applies a drag of (dx, dy) screen pixels to the touched part. */
    void handleMotion(int edge, float dx, float dy) {
        computeLayout();
        if (edge == GROW_NONE || drawRect.width() == 0 || drawRect.height() == 0) {
            return;
        }
        // Screen deltas become bitmap pixels: an area 400 pixels wide drawn 200 wide turns a
        // 10-pixel drag into 20.
        float xDelta = dx * (cropRect.width() / drawRect.width());
        float yDelta = dy * (cropRect.height() / drawRect.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
            return;
        }
        // Axes not covered by the touched edges do not change, unless growBy derives them from the
        // kept ratio.
        if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
            xDelta = 0;
        }
        if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
            yDelta = 0;
        }
        // growBy changes both sides at once, so a left-edge drag to the left is negated into
        // growth: xDelta -20 becomes +20, widening the area by 20 on each side.
        growBy(((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * xDelta, ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * yDelta);
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        // Kept inside the picture.
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        view.invalidate();
    }

    /** Grows (or shrinks) the area by dx on each side horizontally and dy vertically. */
    private void growBy(float dx, float dy) {
        // The horizontal change leads when both are set: at ratio 2, dx 10 gives dy 5.
        if (maintainAspectRatio) {
            if (dx != 0) {
                dy = dx / initialAspectRatio;
            } else if (dy != 0) {
                dx = dy * initialAspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // Growth is capped at the picture's width: an area 390 wide in a 400-wide picture turns dx
        // 10 into 5.
        if (dx > 0F && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2F;
            if (maintainAspectRatio) {
                dy = dx / initialAspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2F;
            if (maintainAspectRatio) {
                dx = dy * initialAspectRatio;
            }
        }
        r.inset(-dx, -dy);
        // A change that would take a side below MIN_SIZE is dropped whole, leaving the area as it
        // was.
        if (r.width() < MIN_SIZE || r.height() < MIN_SIZE) {
            return;
        }
        // After growing, the area is shifted back inside the picture rather than cut, so it keeps
        // its size.
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0F);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0F);
        }
        if (r.top < imageRect.top) {
            r.offset(0F, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0F, -(r.bottom - imageRect.bottom));
        }
        cropRect.set(r);
        view.invalidate();
    }
}
