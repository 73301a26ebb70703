/*
 * Image view that ignores its parent's measure constraints and sizes itself from the screen width
 * into a fixed 3:4 portrait box.
 */
package com.galdenix.android.splash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.galdenix.android.TDImageView;

public class TDInterstitialView extends TDImageView {
    public TDInterstitialView(@NonNull Context context) {
        super(context);
    }

    public TDInterstitialView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TDInterstitialView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width is 80% of screen width
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        // Both specs are EXACTLY, so the parent cannot change the size. For a 1000 px wide screen,
        // the width is 800 and the height is (int) 1066.67, which is 1066, with the fraction
        // truncated.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (screenWidth * 0.8), MeasureSpec.EXACTLY);
        // height is 4/3 of width
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (screenWidth * 0.8 * 4 / 3), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
