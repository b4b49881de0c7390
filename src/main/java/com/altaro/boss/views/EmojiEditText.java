package com.altaro.boss.views;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.altaro.boss.utils.RichTextFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An input whose [emoji=x.png] tags show as images, whether set with setEmojiText, typed or
 * inserted at the cursor. The tag stays the underlying text; one delete removes a whole tag.
 */
public class EmojiEditText extends EditText {

    static final Pattern EMOJI_PATTERN = Pattern.compile("\\[emoji=([^\\[]+)\\.png]");

    /**
     * Range of the emoji tags a deletion cuts into, taken before the deletion; -1 when none.
     */
    int cutStart = -1;
    int cutEnd = -1;
    int cutCount = 0;
    boolean editing = false;

    public EmojiEditText(Context context) {
        super(context);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cutStart = -1;
                if (editing || count == 0 || after != 0 || !(s instanceof Spanned)) {
                    return;
                }
                // A pure deletion: widen it to every emoji image it touches.
                Spanned spanned = (Spanned) s;
                ImageSpan[] spans = spanned.getSpans(start, start + count, ImageSpan.class);
                int from = start;
                int to = start + count;
                for (ImageSpan span : spans) {
                    int spanStart = spanned.getSpanStart(span);
                    int spanEnd = spanned.getSpanEnd(span);
                    if (spanEnd > start && spanStart < start + count) {
                        from = Math.min(from, spanStart);
                        to = Math.max(to, spanEnd);
                    }
                }
                if (from < start || to > start + count) {
                    cutStart = from;
                    cutEnd = to;
                    cutCount = count;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing) {
                    return;
                }
                editing = true;
                if (cutStart != -1) {
                    // What is left of the cut tags now lies in [cutStart, cutEnd - cutCount).
                    int end = Math.min(cutEnd - cutCount, s.length());
                    if (end > cutStart) {
                        s.delete(cutStart, end);
                    }
                    cutStart = -1;
                }
                showEmojiImages(s);
                editing = false;
            }
        });
    }

    public void setEmojiText(String text) {
        setText(RichTextFormatter.getInstance(getContext()).formatText(text, getTextSize()));
    }

    /**
     * Covers each emoji tag that has no image yet with the image the formatter gives it.
     */
    void showEmojiImages(Editable s) {
        Matcher matcher = EMOJI_PATTERN.matcher(s.toString());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (s.getSpans(start, end, ImageSpan.class).length > 0) {
                continue;
            }
            String tag = matcher.group(0);
            SpannableStringBuilder formatted = RichTextFormatter.getInstance(getContext())
                    .formatText(tag, getTextSize());
            // An unknown emoji is turned into placeholder text by the formatter: it stays a tag.
            if (formatted.length() != tag.length()) {
                continue;
            }
            ImageSpan[] images = formatted.getSpans(0, formatted.length(), ImageSpan.class);
            if (images.length > 0) {
                s.setSpan(images[0], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
