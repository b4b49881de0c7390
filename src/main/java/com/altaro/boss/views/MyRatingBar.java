package com.altaro.boss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A five-star rating bar. A tap or drag gives whole stars (touching star 3 gives 3); set values
 * may be fractional. Disabled, or with android:isIndicator, it only shows the rating.
 */
public class MyRatingBar extends RatingBar {

    private OnRatingChangeListener ratingChangeListener;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.ratingBarStyle);
    }

    public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStepSize(0.1f);
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser && rating != (float) Math.ceil(rating)) {
                    // The touch ends on whole stars; this set reports again with the whole value.
                    setRating((float) Math.ceil(rating));
                    return;
                }
                if (ratingChangeListener != null) {
                    ratingChangeListener.onRatingChanged(rating, getNumStars());
                }
            }
        });
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.ratingChangeListener = listener;
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(float score, float scoreTotal);
    }
}
