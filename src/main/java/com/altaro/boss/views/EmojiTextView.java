package com.altaro.boss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.altaro.boss.utils.RichTextFormatter;

/**
 * A text view that shows tagged text ([red], [tel=], [link=], [emoji=x.png]...) as spans. With
 * dontConsumeNonUrlClicks set, a tap that hits no link is left to the parent (a list row, say).
 */
public class EmojiTextView extends TextView {

    boolean dontConsumeNonUrlClicks = false;
    /**
     * Set by SpanClickMovement while a touch lands on a link span.
     */
    boolean linkHit = false;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmojiText(String text) {
        setText(RichTextFormatter.getInstance(getContext()).formatText(text, getTextSize()));
    }

    public void setEmojiText(int resId) {
        setEmojiText(getContext().getString(resId));
    }

    public void setLinkHit(boolean linkHit) {
        this.linkHit = linkHit;
    }

    public void setDontConsumeNonUrlClicks(boolean dontConsumeNonUrlClicks) {
        this.dontConsumeNonUrlClicks = dontConsumeNonUrlClicks;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        boolean handled = super.onTouchEvent(event);
        if (dontConsumeNonUrlClicks) {
            return linkHit;
        }
        return handled;
    }
}
