/*
 * Lays out TextView children as tags that wrap onto new rows, with 20-pixel gaps between them.
 * Both passes measure each child at its natural size and apply the same wrap rule, so the height
 * from onMeasure matches the rows onLayout places.
 */
package com.altaro.boss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altaro.boss.R;

public class TagTextViewLayout extends ViewGroup {

	public TagTextViewLayout(Context context) {
		super(context);
	}

	public TagTextViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagTextViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = r - l;
		int offset = 20;
		int total_width = 0;
		int count_idx = 1;
		for (int i = 0; i < count; i++) {
			// Every child must be a TextView, or the cast throws.
			TextView child = (TextView) getChildAt(i);
			child.setBackgroundResource(R.drawable.boss_tag_bg);
			child.setPadding(30, 15, 30, 15);
			// measure(0, 0) is an unspecified spec, so each tag takes its text's natural size
			// whatever the row width.
			child.measure(0, 0);
			child.setGravity(Gravity.CENTER);
			int c_width = child.getMeasuredWidth();
			int c_height = child.getMeasuredHeight();
			// total_width is this tag's right edge plus its gap; once it passes the width, the tag
			// starts a new row. Example: a width of 300 and tags 100 wide give 120, 240, then 360,
			// so the third tag wraps to x 0 and total_width restarts at 120.
			total_width += c_width + offset;
			/**
			 * 是否换行
			 */
			if (total_width > width) {
				total_width = c_width + offset;
				count_idx++;
			}
			
			// The row bottom comes from this tag's own height, so rows line up only when the tags
			// share a height.
			int fix_y = count_idx * (c_height + offset) - offset;

			child.layout(total_width - c_width - offset, fix_y - c_height,
				total_width - offset, fix_y);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int start_x = 0;
		int start_y = 0;
		int padding = 20;
		int width = MeasureSpec.getSize(widthMeasureSpec) + start_x;
		int count = getChildCount();
		int count_width = 0;
		int count_height = 1;
		for (int i = 0; i < count; i++) {
			final TextView item = (TextView) getChildAt(i);
			item.setPadding(30, 15, 30, 15);
			item.measure(0, 0);
			item.setGravity(Gravity.CENTER);
			int cur_width = item.getMeasuredWidth();
			int cur_height = item.getMeasuredHeight();

			int line_width = cur_width + start_x + padding + count_width;
			if (line_width > width) {
				count_height++;
				count_width = cur_width + start_x + padding;
			} else {
				count_width = line_width;
			}
			start_y = (cur_height + padding) * count_height - padding;
		}
		// Width is the full spec size. Height is the bottom of the last row, or 0 with no
		// children.
		this.setMeasuredDimension(width, start_y);
	}
}
