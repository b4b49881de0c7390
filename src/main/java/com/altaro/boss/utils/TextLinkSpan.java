/*
 * A clickable text span that calls its listener, or else starts its intent, and draws the link in
 * a chosen or default colour, with optional underline.
 */
package com.altaro.boss.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * desc: 链接点击事件
 */
public class TextLinkSpan extends ClickableSpan {

    private Context context;
    private Intent intent;
    private View.OnClickListener listener;
    /**
     * -1 means the paint's link colour is used. Passing -1 in setColor, the same int as opaque
     * white, also falls back to that colour.
     */
    int color = -1;
    private boolean underline = false;

    public TextLinkSpan(int setColor, Context ctx, View.OnClickListener listener, boolean setUnderline) {
        if (setColor != -1) {
            color = setColor;
        }
        context = ctx;
        this.listener = listener;
        this.underline = setUnderline;
    }

    @Override
    public void onClick(View widget) {
        // A non-null listener takes precedence over the intent.
        if (listener != null) {
            listener.onClick(widget);
        } else if (intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (color == -1) {
            ds.setColor(ds.linkColor);
        } else {
            ds.setColor(color);
        }
        ds.setUnderlineText(underline);
    }


}
