/*
 * Stacks two scroll panes, the second laid out directly below the first, and lets the user drag
 * between them like pages. dispatchTouchEvent and onInterceptTouchEvent track the finger's raw Y.
 * From each pane's scroll position, shouldIntercept decides whether a move should slide the panes
 * instead of scrolling their content. Once a move is intercepted, a rewritten down event starts
 * ViewDragHelper, and DragCallback clamps and damps the dragged pane while keeping the other pane
 * exactly slideRange away. On release, settleView animates to a rest position, and computeScroll
 * steps that animation. The flags intercepting, atEdge and needDownEvent carry state between these
 * calls.
 */
package com.altaro.boss.views.verticalslideview;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class VerticalSlideLayout extends ViewGroup {

    private final ViewDragHelper dragHelper;

    private VerticalSlideTopScroll topScroll;
    private VerticalSlideBottomScroll bottomScroll;

    /**
     * Set in onLayout from the first pane's measured height. settleView treats 0 and -slideRange
     * as the first pane's two rest tops.
     */
    private int slideRange;// 滑动范围
    /**
     * The first pane's top when a drag is intercepted: 0 means the drag started with the first
     * pane showing, -slideRange with the second pane showing. settleView compares against these
     * exact values.
     */
    private int lastTop;// view上一次滑动后的top值

    /**
     * Refreshed on down and on every move that reaches onInterceptTouchEvent, so dy is the step
     * since that last point.
     */
    private int lastTouchY; // 上次触摸位置，用于在触摸事件中判断上滑或者下滑

    private SlideListener slideListener;// layout上下切换的监听器
    /**
     * True while the next move forwarded at an edge in dispatchTouchEvent must first be rewritten
     * as a down.
     */
    Boolean needDownEvent = true;
    /**
     * When false, shouldIntercept rejects every move, so the panes stay put and only their content
     * scrolls.
     */
    boolean canLayoutScroll = true;//设置给外部调用的是否允许滑动

    private Boolean intercepting = false; // 是否捕获触摸事件
    /**
     * Set by clampViewPositionVertical when a drag pushes a pane past top 0, and cleared when the
     * pane moves back inside that limit, on a new intercept, or when the finger lifts.
     */
    private Boolean atEdge = false; // 拖动是否已到达边界

    /**
     * Stays 0 until the first layout pass with a positive height. shouldIntercept uses it to tell
     * when the first pane's content is scrolled to its end.
     */
    private int containerHeight; // 容器本身的高度
    private OnInitCompleteListener initCompleteListener; // 布局初始化完成后回调

    private GestureDetectorCompat gestureDetector;

    public VerticalSlideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 创建ViewDragHelper，用于处理拖动
        dragHelper = ViewDragHelper.create(this, 10F, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);


        gestureDetector = new GestureDetectorCompat(context, new ScrollDirectionListener());
    }

    public VerticalSlideLayout(Context context) {
        this(context, null);
    }

    public VerticalSlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects exactly these pane types at index 0 and 1; any other child type throws
        // ClassCastException here.
        topScroll = (VerticalSlideTopScroll) getChildAt(0);
        bottomScroll = (VerticalSlideBottomScroll) getChildAt(1);
        // 监听布局变化:
        observeLayout();
    }

    /**
     * 布局完成后记录容器高度，回调初始化完成，并设置上下两个子view的最小高度
     */
    private void observeLayout() {
        // 监听View的度量完成事件
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        /*
                        * 只需要第一次度量完成的通知, 所以需要移除监听器
						*/
                        final int height = getMeasuredHeight();
                        // Passes that report zero height are skipped and the listener stays
                        // registered, so the first positive height is the one kept.
                        if (height > 0) {
                            getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            containerHeight = height;

                            // The callback runs before the minimum heights below are applied.
                            if (initCompleteListener != null) {
                                initCompleteListener.onInitComplete();
                            }
                            topScroll = (VerticalSlideTopScroll) getChildAt(0);
                            bottomScroll = (VerticalSlideBottomScroll) getChildAt(1);

                            // 上下两个子view的最小高度都设为容器高度
                            topScroll.setMinimumHeight(containerHeight);
                            bottomScroll.setMinimumHeight(containerHeight);
                        }
                    }
                });
    }

    @Override
    public void computeScroll() {
        // Runs each frame while settleView's animation is active. continueSettling moves the pane
        // one step, which fires onViewPositionChanged so the other pane follows, and a new frame
        // is requested until settling ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * 调节相对偏移, viewPagerRelative表示被拖动的是topScroll(1)还是bottomScroll(2)，另一个随之移动
     */
    private void offsetChildren(int viewPagerRelative, int top, int dy) {
        // Both branches restore the rule that the second pane's top equals the first pane's top
        // plus slideRange. For example, with slideRange 1000, dragging the first pane to -300
        // moves the second to 700, and dragging the second to 400 moves the first to -600.
        if (viewPagerRelative == 1) {
            bottomScroll.offsetTopAndBottom(slideRange + topScroll.getTop() -bottomScroll.getTop());

        } else if (viewPagerRelative == 2) {
            topScroll.offsetTopAndBottom(bottomScroll.getTop() - slideRange - topScroll.getTop());
        }
        invalidate();
        topScroll.invalidate();
        bottomScroll.invalidate();
    }

    /**
     * 根据视图当前位置将它移动到相应的显示模式(展开或者收缩)
     */
    private void settleView(View viewPager, float yvel) {
        int finalTop = 0; // 定义最终移动到哪里

        // Example with slideRange 1000: the first pane is dragged from 0 to -150 and released
        // slowly (yvel -40), so lastTop is 0 and the top is below -100, giving finalTop -1000.
        // Released at -80 instead, finalTop stays 0 and the pane snaps back.
        if (viewPager == topScroll) {
            // 滑动到底部view时
            if (yvel < -100 || (lastTop == 0 && topScroll.getTop() < -100)) {
                finalTop = -slideRange;
                // 顶部view移出表示收缩状态，所以这里回调onCollapse
                if (slideListener != null) {
                    slideListener.onCollapse();
                }
            }
        } else {
            // 滑动到顶部view时
            if (yvel > 100 || (lastTop == -slideRange && viewPager.getTop() > 100)) {
                finalTop = slideRange;
                // 底部view移回下方表示展开状态，所以这里回调onExpand
                if (slideListener != null) {
                    slideListener.onExpand();
                }
            }
        }
        // finalTop stays 0 when no condition holds, so the dragged pane returns to top 0. The
        // listener calls above fire at release, before this animation runs.
        if (dragHelper.smoothSlideViewTo(viewPager, 0, finalTop)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // 把底部移到展开高度范围内
    public void settleBottom() {
        // Passes slideRange as a downward velocity. Whenever slideRange exceeds 100, the second
        // pane slides to slideRange, the first returns to 0, and onExpand fires.
        settleView(bottomScroll, slideRange);
    }

    /**
     * 事件分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int eventY = (int) ev.getRawY();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = eventY;
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // lastTouchY is not updated here; onInterceptTouchEvent refreshes it on each move
                // it sees.
                int dy = eventY - lastTouchY;
                // 上下滑动状态切换，需要捕获一次，取消捕获一次
                if (shouldIntercept(dy)) {
                    // Re-enables this layout's onInterceptTouchEvent even if a child asked parents
                    // not to intercept, so the switch from scrolling content to dragging panes can
                    // happen mid-gesture.
                    requestDisallowInterceptTouchEvent(false);
                    atEdge = false;
                }
                // 当出发捕获，且view在顶部或者底部避免到达边界后就不能继续拖动的状态出现，相当于上滑结束，下滑又开始
                if (intercepting && atEdge) {
                    // Only the first move after reaching an edge is rewritten as a down, so the
                    // pane's own scroll view starts a fresh gesture. The clamp re-arms
                    // needDownEvent once the pane leaves the edge.
                    if (needDownEvent) {
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        needDownEvent = false;
                    }

                    // 当topView在屏幕最上面位置，且是是向下滑动时，调用topView的onTouchEvent达到其自己的滑动能力
                    if (topScroll.getTop() == 0 && dy > 0) {
                        topScroll.onTouchEvent(ev);
                    }
                    // 当bottomView在屏幕最上面位置，且是是向上滑动时，调用bottomView的onTouchEvent达到其自己的滑动能力
                    if (bottomScroll.getTop() == 0 && dy < 0) {
                        bottomScroll.onTouchEvent(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 手抬起时，需要重新初始化状态
                intercepting = false;
                atEdge = false;
                needDownEvent = true;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 截取触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptForDrag = false;
        int eventY = (int) ev.getRawY();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = eventY;
                intercepting = false;
                // 顶部view部分滑出时，直接进入捕获状态
                if (topScroll.getBottom() > 0 && topScroll.getTop() < 0) {
                    intercepting = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = eventY - lastTouchY;
                if (shouldIntercept(dy)) {
                    intercepting = true;
                    // The move is changed in place into a down, so ViewDragHelper captures the
                    // pane at the finger's current point. super.onInterceptTouchEvent below also
                    // sees a down.
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    // 把当前事件作为按下事件交给dragHelper处理，使其开始捕获拖动
                    dragHelper.processTouchEvent(ev);
                    // Records which rest position the drag started from, for settleView.
                    lastTop = topScroll.getTop();
                }
                // Updated on every move, intercepted or not.
                lastTouchY = eventY;
                break;
        }
        // 父类拦截或者已处于捕获状态时，interceptForDrag才为true
        interceptForDrag = super.onInterceptTouchEvent(ev)
                || intercepting;

        return interceptForDrag;
    }


    /**
     * 判读是否需要触摸事件
     *
     * @param dy dy < 0向上滑动，dy > 0向下滑动
     */
    private boolean shouldIntercept(int dy) {
        // For an upward move, the gesture goes to the layout when the first pane sits at top 0
        // with its content scrolled to the end, or when the first pane is already partly slid out.
        // For example, content 3000 tall in a 1000 container needs scrollY of at least 2000. Every
        // case also requires canLayoutScroll.
        if (dy < 0) {
            //第一次判断顶部view是否滑动到底部，
            //第二次判断顶部view是否已部分滑出
            return (topScroll.getScrollY() >= topScroll.getChildAt(0).getMeasuredHeight() - containerHeight && topScroll.getTop() == 0 && canLayoutScroll)
                    || (topScroll.getBottom() > 0 && topScroll.getTop() < 0 && canLayoutScroll);
        } else if (dy > 0) {
            // A downward move needs the second pane showing (first pane top below 0), its content
            // scrolled to the very top and allowDragTop set, or else a partly slid first pane.
            return (bottomScroll.getScrollY() == 0 && bottomScroll.getAllowDragTop() && topScroll.getTop() < 0 && canLayoutScroll )
                    || (topScroll.getBottom() > 0 && topScroll.getTop() < 0 && canLayoutScroll);
        }
        // A move with dy of 0 never intercepts.
        return false;
    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        dragHelper.processTouchEvent(e);
        // Passing every event to the helper and always returning true keeps this layout receiving
        // the rest of the gesture.
        return true;

    }

    /**
     * 顶部view在原位时重新布局两个子view，否则保持它们当前的位置
     *
     * @param changed 是否改变
     * @param l       左
     * @param t       上
     * @param r       右
     * @param b       下
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With the first pane at top 0, the panes are stacked afresh. Otherwise each pane is laid
        // out at its current top and bottom, so a layout pass during or after a slide does not
        // snap the panes back.
        if (topScroll.getTop() == 0) {
            //第一次初始化Layout
            topScroll.layout(l, 0, r, b - t);
            bottomScroll.layout(l, 0, r, b - t);
            // Example: a first pane measured 1200 tall gives slideRange 1200, and the second pane
            // is pushed down to top 1200, right under the first.
            slideRange = topScroll.getMeasuredHeight();
            bottomScroll.offsetTopAndBottom(slideRange);

        } else {
            //保持当前位置
            topScroll.layout(l, topScroll.getTop(), r, topScroll.getBottom());
            bottomScroll.layout(l, bottomScroll.getTop(), r, bottomScroll.getBottom());

        }



    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 度量子View
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes become this layout's size. Since computeMeasuredSize then receives result
        // equal to specSize, it never sets the too-small flag.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(computeMeasuredSize(measureWidth,
                widthMeasureSpec, 0), computeMeasuredSize(measureHeight,
                heightMeasureSpec, 0));
    }

    /**
     * 计算控件度量
     *
     * @param result     期望的宽/高
     * @param spec       测算规格
     * @param childState 子View的度量状态
     * @return 带度量状态的尺寸
     */
    public static int computeMeasuredSize(int result, int spec, int childState) {
        // UNSPECIFIED keeps result as passed. Example: result 800 with AT_MOST 600 gives 600 plus
        // MEASURED_STATE_TOO_SMALL, EXACTLY 600 gives 600, and childState bits outside
        // MEASURED_STATE_MASK are dropped.
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // 最大化模式：超过上限时取上限，并标记尺寸不足
                if (specSize < result) {
                    result = specSize | View.MEASURED_STATE_TOO_SMALL;
                }
                break;
            case MeasureSpec.EXACTLY:
                // 精准模式：直接使用给定尺寸
                result = specSize;
                break;
        }
        return result | (childState & View.MEASURED_STATE_MASK);
    }

    /**
     * 上下切换的监听器，切换到顶部view时回调onExpand()，切换到底部view时回调onCollapse()
     */
    public interface SlideListener {
        /**
         * 切换到顶部view时的回调方法
         */
        void onExpand();

        /**
         * 切换到底部view时的回调方法
         */
        void onCollapse();
    }

    /**
     * 设置初始化完成后的回调接口
     */
    public interface OnInitCompleteListener {
        /**
         * 初始化完成的回调方法
         */
        void onInitComplete();
    }

    public void setOnShowListener(SlideListener l) {
        this.slideListener = l;
    }

    public void setOnInitCompleteListener(OnInitCompleteListener l) {
        this.initCompleteListener = l;
    }

    /**
     * shouldIntercept reads this on each move, so a change made mid-gesture applies from the next
     * move.
     */
    public void setCanLayoutScroll(boolean canLayoutScroll) {
        this.canLayoutScroll = canLayoutScroll;
    }

    /**
     * 处理拖动回调函数
     */
    private class DragCallback extends ViewDragHelper.Callback {

        /**
         * 当位置发生改变时调用该方法
         *
         * @param changedView 当前位置改变的view
         * @param left        当前最新位置left
         * @param top         当前最新位置top
         * @param dx          改变的x
         * @param dy          改变的y
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top,
                                          int dx, int dy) {
            int relative;
            // Any view other than the second pane counts as the first, so the second pane is moved
            // to follow it.
            relative = changedView == bottomScroll ? 2 : 1;
            offsetChildren(relative, top, dy);
        }

        /**
         * 是否捕获view
         *
         * @param child     将要捕获的view
         * @param pointerId 触摸点id
         * @return 总是捕获
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child may be captured by the helper.
            return true;
        }

        /**
         * @param child 将要获取竖直方向拖动范围的view
         * @return 大于0表示允许竖直方向拖动
         */
        @Override
        public int getViewVerticalDragRange(View child) {
            // ViewDragHelper only needs a positive value to accept vertical drags past touch slop.
            // The value does not bound the position; clampViewPositionVertical does that.
            return 1;
        }

        /**
         * 离开view时调用
         *
         * @param releasedChild 离开的view
         * @param xvel          水平方向上的速度
         * @param yvel          竖直方向上的速度
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // yvel comes from ViewDragHelper in pixels per second, which is the scale of the ±100
            // thresholds in settleView.
            settleView(releasedChild, yvel);
        }

        /**
         * 限制view竖直方向拖动后的位置
         *
         * @param child 被拖动的view
         * @param top   当前竖直方向坐标
         * @param dy    竖直方向的移动距离
         * @return 调节后的坐标点
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The first pane may not go below 0 and the second may not go above 0. Hitting that
            // limit sets atEdge, so dispatchTouchEvent forwards further moves to the pane's own
            // scrolling.
            if (child instanceof VerticalSlideTopScroll) {
                if (top > 0) {
                    atEdge = true;
                    top = 0;
                } else {
                    needDownEvent = true;
                    atEdge = false;
                }
            } else if (child instanceof VerticalSlideBottomScroll) {
                if (top < 0) {
                    atEdge = true;
                    top = 0;
                } else {
                    needDownEvent = true;
                    atEdge = false;
                }
            }
            // Moves of more than 5 px are cut to a third, using integer division toward zero. For
            // example, a current top of -300 and a proposed top of -330 give -310, while smaller
            // moves pass through whole. Because the clamp ran first, a pane held at 0 stays at 0.
            if (Math.abs(top - child.getTop()) > 5) {
                top = child.getTop() + (top - child.getTop()) / 3;
            } else {
                top = child.getTop() + (top - child.getTop());
            }
            return top;

        }



    }

    class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returns true only when this scroll step's vertical distance exceeds the horizontal
            // one; equal distances count as not vertical.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                //垂直方向滑动
              return true;
            }

            return false;
        }
    }
}
