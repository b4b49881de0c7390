/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps it in step
 * with a ViewPager. setViewPager stores the pager, registers a page-change listener and then
 * builds the tabs, so the pager needs its adapter before that call, since building reads its count
 * and titles. Scroll callbacks store the left page and the fraction towards the next one, scroll
 * the strip and redraw, and onDraw turns those two values into the underline's span. Page
 * selection recolours the tabs, and a tab tap sets the pager's current item, which feeds back
 * through the same listener.
 */
package com.altaro.boss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altaro.boss.R;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. Tapping a tab
 * opens its page; an underline follows the pager as it scrolls and the current tab is coloured.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Left page of the current scroll; written by the pager listener and by a rebuild, read by
     * onDraw.
     */
    private int currentPosition = 0;
    /**
     * Fraction, from 0 to 1, of the way from currentPosition to the next page.
     */
    private float currentPositionOffset = 0f;
    private Paint indicatorPaint;
    /**
     * Underline thickness in pixels: 2 dp converted with the display density.
     */
    private int indicatorHeight;
    private int selectedColor;
    private int normalColor;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to the strip's width when the tabs need less, so the weighted
        // tabs spread over it.
        setFillViewport(true);
        // A HorizontalScrollView skips onDraw by default as a ViewGroup; the underline is drawn
        // there, so drawing is turned on.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        selectedColor = getResources().getColor(R.color.boss_blue_text);
        normalColor = getResources().getColor(R.color.boss_dark_text2);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(selectedColor);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While swiping from page 2 to page 3 this stays 2 and the offset grows from 0 to
                // 1.
                currentPosition = position;
                currentPositionOffset = positionOffset;
                if (position < tabsContainer.getChildCount()) {
                    // The strip moves by the same fraction of the tab's width: offset 0.5 on a 120
                    // px tab scrolls 60 px past its left edge.
                    scrollToTab(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Only the colours follow selection; the underline follows onPageScrolled.
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // setViewPager is the only caller, so the tabs reflect the adapter as it is at this
        // moment.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    private void notifyDataSetChanged() {
        // Clearing first keeps a rebuild from doubling the tabs.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager's listener then recolours the tabs and moves the underline.
                    pager.setCurrentItem(position);
                }
            });
            // Tabs share the strip's width equally, and scroll when they need more.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Places the colour and underline on the pager's page before any scroll callback arrives.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabColors(currentPosition);
        invalidate();
    }

    /**
     * Gives the selected index the highlight colour and each other tab the normal one; an index
     * past the end leaves all tabs normal. The cast holds because each child is a TextView made by
     * notifyDataSetChanged.
     */
    private void updateTabColors(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? selectedColor : normalColor);
        }
    }

    private void scrollToTab(int position, int offset) {
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            // Keeps the previous tab in sight.
            newScrollX -= getWidth() / 4;
        }
        // HorizontalScrollView clamps the value to its scroll range, so a negative target near the
        // first tab lands at 0.
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stored position with no matching tab draws nothing rather than reading a missing
        // child.
        if (isInEditMode() || tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Between two pages the underline slides from one tab towards the next.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend by the offset: with offset 0.25, a tab at 0 to 100 and the next at 100
            // to 200, the underline spans 25 to 125.
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // The bar sits on the strip's bottom edge, indicatorHeight tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
