/*
 * Stand-in for the CountAnimationTextView library (com.daasuu.cat), which no registry serves: a
 * TextView that counts its number up from one value to another with a ValueAnimator.
 */
package com.daasuu.cat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountAnimationTextView extends TextView {

    public interface CountAnimationListener {

        void onAnimationStart(Object animatedValue);

        void onAnimationEnd(Object animatedValue);
    }

    private long duration;

    private CountAnimationListener listener;

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountAnimationTextView setAnimationDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setCountAnimationListener(CountAnimationListener listener) {
        this.listener = listener;
    }

    public void countAnimation(int fromValue, int toValue) {
        final ValueAnimator animator = ValueAnimator.ofInt(fromValue, toValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        // The listener may be set after the count has started, so it is looked up at each event.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(animator.getAnimatedValue());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animator.getAnimatedValue());
                }
            }
        });
        animator.start();
    }
}
