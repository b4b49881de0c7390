/*
 * Handles touches on a TextView's spannable text. A ClickableSpan fires when a press lands on a
 * link and the release, also on a link, comes within 500 ms. Touches off any link clear the
 * selection and go to the platform Touch handler for scrolling. A single shared instance holds one
 * last-press time for every TextView that uses it.
 */
package com.altaro.boss.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.altaro.boss.views.EmojiTextView;

public class SpanClickMovement extends LinkMovementMethod {

    static SpanClickMovement instance = null;

    public static SpanClickMovement getInstance() {
        if (instance == null) {
            instance = new SpanClickMovement();
        }
        return instance;
    }

    private long lastClickTime = 0;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean flag = false;
        int action = event.getAction();

        // Converts view coordinates to layout coordinates by removing the padding and adding the
        // scroll offset, then maps them to a line and a character offset.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // When several clickable spans cover the offset, only the first one returned is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // only counts as a click when released within 500 ms of the press
                    if (System.currentTimeMillis() - lastClickTime < 500) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // A press on a link selects the link's text and records the time that the
                    // release check compares against.
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                flag = true;
                // An EmojiTextView is also flagged that a link was hit.
                if (widget instanceof EmojiTextView) {
                    ((EmojiTextView) widget).setLinkHit(true);
                }
            } else {
                Selection.removeSelection(buffer);
                // Touch still handles the event, but its result is ignored and false is returned.
                Touch.onTouchEvent(widget, buffer, event);
                flag = false;
            }
        } else {
            flag = Touch.onTouchEvent(widget, buffer, event);
        }

        return flag;
    }
}
