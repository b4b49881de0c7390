/*
 * Turns tagged text into spans through RichTextFormatter, sized to the view's current text size,
 * and shows the result through setMText.
 */
package com.altaro.boss.views;

import android.content.Context;
import android.util.AttributeSet;

import com.altaro.boss.utils.RichTextFormatter;

/**
 * An MTextView that shows tagged text ([red], [mark=], [emoji=x.png]...) as spans.
 */
public class EmojiMTextView extends MTextView {

    public EmojiMTextView(Context context) {
        super(context);
    }

    public EmojiMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmojiText(String text) {
        setMText(RichTextFormatter.getInstance(getContext()).formatText(text, getTextSize()));
    }

    /**
     * Loads the string resource, then formats it the same way as a plain string.
     */
    public void setEmojiText(int resId) {
        setEmojiText(getContext().getString(resId));
    }
}
