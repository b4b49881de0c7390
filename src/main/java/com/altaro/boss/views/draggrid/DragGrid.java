/*
 * Turns a grid into a drag-to-reorder board. A long press copies the pressed cell into a floating
 * image in its own window and hides the real cell. Touch moves then slide the floating image, and
 * the neighbours between the origin cell and the hovered cell slide one step toward the origin.
 * The adapter moves the item only when the slide of the hovered cell ends. The press-and-drag flow
 * and the animation callbacks share state: originPosition, dragPosition, targetPosition, the
 * animating flag and lastAnimationTag. The long-press listener is installed on each touch-down,
 * because it reads that down event's coordinates.
 */
package com.altaro.boss.views.draggrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.altaro.boss.utils.AppUtils;

public class DragGrid extends GridView {
    public int downX;
    public int downY;
    /**
     * Adapter position of the dragged cell; reorderItems resets it to originPosition, and it
     * becomes targetPosition once a batch of slides has finished.
     */
    public int dragPosition;
    public int startX;
    public int startY;
    int rawOffsetX;
    int rawOffsetY;
    /**
     * toString() of the animation started on the target cell, so that only that animation's end
     * commits the move.
     */
    private String lastAnimationTag;
    private View dragView = null;
    private ViewGroup dragItem = null;
    /**
     * originPosition is where the dragged item currently sits in the adapter; targetPosition is
     * the hovered cell it should move to.
     */
    private int originPosition;
    private int targetPosition;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowParams = null;
    private int itemCount;
    private int rowCount;
    private int lastRowRemainder;
    private int numColumns = 3;
    private int itemWidth;
    private int itemHeight;
    /**
     * True from the start of any slide until the target cell's slide ends; while true, moves don't
     * start new slides and release doesn't change targetPosition.
     */
    private boolean animating = false;
    private int animIndex;
    /**
     * Finger offset inside the grabbed cell, subtracted from raw screen coordinates so the grab
     * point stays under the finger.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private double scale = 1.0;
    private Vibrator vibrator;
    /**
     * Gap between cells in dp, turned into pixels by init and used to size one slide step.
     */
    private int moveOffsetX = 10;
    private int moveOffsetY = 10;

    public DragGrid(Context context) {
        super(context);
        init(context);
    }
    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Must run from every constructor, since the dp values are converted in place and a second run
     * would scale them twice.
     */
    public void init(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        moveOffsetX = AppUtils.dp2px(context, (float) moveOffsetX);
        moveOffsetY = AppUtils.dp2px(context, (float) moveOffsetY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
            startX = (int) event.getX();
            startY = (int) event.getY();
            // Binds a fresh long-press listener to this down event, so a drag started by the long
            // press uses this touch's coordinates.
            setOnItemClickListener(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drag handling only applies while the floating image exists; otherwise the grid behaves
        // normally.
        if (dragView != null && dragPosition != INVALID_POSITION) {
            // The base grid still gets every event so its own touch state stays consistent during
            // the drag.
            boolean handled = super.onTouchEvent(event);
            int xpos = (int) event.getX();
            int ypos = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    startX = (int) event.getX();
                    downY = (int) event.getY();
                    startY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The floating window is removed before prepareDrag triggers the redraw that
                    // shows the real cell again.
                    removeDragView();
                    //停下来了，确定选择这个点
                    prepareDrag(xpos, ypos);
                    // Gives interception back to parent views, which was taken away when the drag
                    // started.
                    requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动
                    moveDragView(xpos, ypos, (int) event.getRawX(), (int) event.getRawY());
                    // Skipping reorders during a slide keeps a new batch of animations from
                    // starting over one still running.
                    if (!animating) {
                        reorderItems(xpos, ypos);
                    }
                    int pos = pointToPosition(xpos, ypos);
                    if (pos != INVALID_POSITION) {
                    }
                    break;
            }
            return handled;
        }
        return super.onTouchEvent(event);
    }

    private void moveDragView(int x, int y, int rawX, int rawY) {
        if (dragView != null) {
            // Alpha is set on each move; the window keeps it until it is removed.
            windowParams.alpha = 0.6f;
            windowParams.x = rawX - dragOffsetX;
            windowParams.y = rawY - dragOffsetY;

            windowManager.updateViewLayout(dragView, windowParams);
        }
    }

    /**
     * Called on release or cancel. It records the cell under the finger, unless a slide is still
     * running or the finger is over a gap, and redraws with dragging set to true.
     */
    private void prepareDrag(int x, int y) {
        int itemId = pointToPosition(x, y);
        if (!animating && itemId != INVALID_POSITION) {
            targetPosition = itemId;
        }
        // With dragging set to true, the adapter's getView stops blanking the just-moved cell, so
        // the dropped item shows its image.
        DragGridAdapter adapter = (DragGridAdapter) getAdapter();
        adapter.setDragging(true);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(final MotionEvent event) {
        // Returning true consumes the long press and starts the drag; returning false leaves the
        // press unhandled.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isStartDrag = false;
                // 获取当前的列数
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // numColumns keeps its default of 3 on older platforms.
                    numColumns = getNumColumns();
                }
                int itemIndex = (int) event.getX();
                int itemindex = (int) event.getY();

                originPosition = position;
                dragPosition = position;
                // Negative positions and positions listed in the adapter's hidden set never start
                // a drag.
                if (originPosition < 0) {
                    // 无效位置不允许拖动
                } else if (((DragGridAdapter) getAdapter()).getHiddenPositions().contains(originPosition)) {
                    // 已隐藏的项不允许拖动
                } else {
                    // getChildAt takes a child index, so the adapter position is made relative to
                    // the first visible cell.
                    ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
                    item.setSelected(true);
                    item.getChildAt(0).setEnabled(false);

                    itemHeight = item.getHeight();
                    itemWidth = item.getWidth();
                    itemCount = getCount();
                    // 获取行数，以及最后一行特例处理
                    rowCount = itemCount / DragGrid.this.numColumns;
                    lastRowRemainder = itemCount % DragGrid.this.numColumns;
                    if (lastRowRemainder != 0) {
                        ++rowCount;
                    }

                    if (dragPosition != GridView.INVALID_POSITION) {
                        // startX/startY come from the same down event, so this is the finger's
                        // offset inside the cell.
                        dragOffsetX = startX - item.getLeft();
                        dragOffsetY = startY - item.getTop();

                        rawOffsetX = (int) (event.getRawX() - itemIndex);
                        rawOffsetY = (int) (event.getRawY() - itemindex);
                        dragItem = item;

                        // Dropping the old cache before enabling it makes getDrawingCache render
                        // the cell's current look.
                        dragItem.destroyDrawingCache();
                        dragItem.setDrawingCacheEnabled(true);
                        
                        Bitmap bitmap = Bitmap.createBitmap(dragItem.getDrawingCache());
                        vibrator.vibrate(50);

                        // The overlay appears before clearDragMode and before the real cell is
                        // hidden, so the cell stays on screen throughout.
                        startDrag(bitmap, (int) event.getRawX(), (int) event.getRawY());
                        clearDragMode();
                        dragItem.setVisibility(View.INVISIBLE);

                        isStartDrag = true;
                        animating = false;
                        // Keeps parents such as a scroll container from taking the following
                        // moves.
                        requestDisallowInterceptTouchEvent(true);
                    }
                }
                return isStartDrag;
            }

        });
    }

    public void startDrag(Bitmap bm, int x, int y) {
        // Removes any earlier overlay first, so at most one floating image exists.
        removeDragView();

        windowParams = new WindowManager.LayoutParams();
        // With top-left gravity, x and y are pixel offsets from the screen corner, matching the
        // raw coordinates used in moveDragView.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x - dragOffsetX;
        windowParams.y = y - dragOffsetY;
        windowParams.width = (int) (scale * bm.getWidth());
        windowParams.height = (int) (scale * bm.getHeight());
        // NOT_TOUCHABLE lets touches fall through to the grid under the floating image;
        // LAYOUT_IN_SCREEN makes positions relative to the whole screen.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        
        ImageView v = new ImageView(getContext());
        v.setImageBitmap(bm);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(v, windowParams);
        dragView = v;
    }

    private void removeDragView() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the grid measure all of its rows, so it can sit inside a
        // scrolling parent at full height; the shift keeps the size clear of the two mode bits of
        // the measure spec.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private void clearDragMode() {
        ((DragGridAdapter) getAdapter()).setDragging(false);
    }

    public Animation createMoveAnimation(float offsetX, float offsetY) {
        // RELATIVE_TO_SELF makes an offset of 1.0 equal one cell width or height; fillAfter holds
        // the cell at its shifted place until the adapter refreshes.
        Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, offsetX, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, offsetY);
        anim.setFillAfter(true);
        anim.setDuration(300);
        return anim;
    }

    public void reorderItems(int x, int y) {
        int itemOffset = 0;

        // A hidden cell, a gap or the dragged cell itself is not a valid drop target.
        int position = pointToPosition(x, y);
        if (((DragGridAdapter) this.getAdapter()).getHiddenPositions().contains(position) || position == INVALID_POSITION || position == dragPosition) {
            return;
        }
        targetPosition = position;

        // 如果播放过动画了，则dragPosition也改变过了，
        if (dragPosition != originPosition) {
            dragPosition = originPosition;
        }

        // Positive means the target lies after the dragged cell, so the cells between slide
        // backward; negative means they slide forward.
        itemOffset = targetPosition - dragPosition;

        // 如果播放过动画了、回到目标点上了，那么不需再播放顺序
        if (dragPosition != originPosition && dragPosition == targetPosition) {
            itemOffset = 0;
        }

        // 上移或者下移
        if (itemOffset != 0) {
            Animation animation = null;
            int space = Math.abs(itemOffset);

            if (position != dragPosition) {
                ((ViewGroup) this.getChildAt(dragPosition)).setVisibility(View.INVISIBLE);
                // One step in cell-size units including the gap; for example a 30 px gap on 300 px
                // cells gives 1.1.
                float axisX = (float) moveOffsetX / itemWidth + 1.0F;
                float axisY = (float) moveOffsetY / itemHeight + 1.0F;
                Log.d("x_vlaue", "x_vlaue = " + axisX);
                for (int i = 0; i < space; i++) {
                    float offsetX;
                    float offsetY;
                    if (itemOffset > 0) {
                        // Example with 3 columns, drag 1 and target 4: cell 2 is in the same row
                        // and moves left; cell 3 starts row 1, so it moves right by 2 steps and up
                        // one row to the end of row 0; cell 4 moves left.
                        animIndex = dragPosition + i + 1;
                        if ((dragPosition / numColumns) == (animIndex / numColumns)) {
                            // 处于同一行
                            offsetY = 0.0F;
                            offsetX = -axisX;
                        } else if ((animIndex % numColumns) == 0) {
                            // 第一个
                            offsetX = (numColumns - 1) * axisX;
                            offsetY = -axisY;
                        } else {
                            offsetY = 0.0F;
                            offsetX = -axisX;
                        }
                    } else {
                        // Example with 3 columns, drag 4 and target 1: cell 3 moves right; cell 2
                        // ends row 0, so it moves left by 2 steps and down into the start of row
                        // 1; cell 1 moves right.
                        animIndex = dragPosition - i - 1;
                        if ((dragPosition / numColumns) == (animIndex / numColumns)) {
                            // 处于同一行
                            offsetY = 0.0F;
                            offsetX = axisX;
                        } else if (((animIndex + 1) % numColumns) == 0) {
                            // 最后一个
                            offsetX = -(numColumns - 1) * axisX;
                            offsetY = axisY;
                        } else {
                            offsetY = 0.0F;
                            offsetX = axisX;
                        }
                    }
                    ViewGroup image2 = (ViewGroup) this.getChildAt(animIndex);
                    animation = createMoveAnimation(offsetX, offsetY);

                    // 开始播放动画
                    image2.startAnimation(animation);
                    // The target cell's animation is the one whose end commits the move.
                    if( animIndex == targetPosition ) {
                        lastAnimationTag = animation.toString();
                    }

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // 禁用用户操作
                            animating = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Ends of the other neighbours' animations are ignored, so moveItem
                            // runs once per batch.
                            if( !animation.toString().equalsIgnoreCase(lastAnimationTag) ) {
                                return;
                            }
                            ((DragGridAdapter) DragGrid.this.getAdapter()).moveItem(originPosition, targetPosition);
                            originPosition = targetPosition;
                            dragPosition = targetPosition;

                            // 动画结束时，启用用户操作
                            animating = false;
                        }
                    });
                }
            }
        }
    }
}
