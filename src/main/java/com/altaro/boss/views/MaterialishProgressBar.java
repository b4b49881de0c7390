/*
 * Creates the platform's circular progress bar, always indeterminate; the shorter constructors
 * chain down to the three-argument one.
 */
package com.altaro.boss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中的圆形进度条; the platform's indeterminate spinner, shown and hidden by its screens.
 */
public class MaterialishProgressBar extends ProgressBar {

    public MaterialishProgressBar(Context context) {
        this(context, null);
    }

    public MaterialishProgressBar(Context context, AttributeSet attrs) {
        // Without a style argument it takes the theme's default progress bar style rather than
        // none.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public MaterialishProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);
    }
}
