package com.galdenix.android.wediget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar whose progress can be set at once or animated.
 */
public class TDProgressBar extends ProgressBar {

    private ObjectAnimator animator;

    public TDProgressBar(Context context, AttributeSet attrs) {
        // progressBarStyleHorizontal is the default style attribute, so the bar is horizontal
        // unless attrs set another style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setNormalProgress(int progress) {
        if (animator != null) {
            // Cancel first, so a running animation does not overwrite the value just set.
            animator.cancel();
        }
        setProgress(progress);
    }

    public void animateProgress(int to, long duration, @Nullable Animator.AnimatorListener listener) {
        if (animator != null) {
            // Cancelling fires onAnimationCancel and onAnimationEnd on the previous listener.
            animator.cancel();
        }
        // Starts from the current progress, so a replaced animation continues from where it
        // stopped.
        animator = ObjectAnimator.ofInt(this, "progress", getProgress(), to);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
