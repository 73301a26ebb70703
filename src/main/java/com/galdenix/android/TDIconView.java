/*
 * Image view for icon creatives that keeps a square shape by measuring through AspectRatioMeasurer
 * with a 1 by 1 ratio.
 */
package com.galdenix.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import app.control.AspectRatioMeasurer;

public class TDIconView extends TDImageView {

    public TDIconView(@NonNull Context context) {
        super(context);
    }

    public TDIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TDIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AspectRatioMeasurer measuredSize = new AspectRatioMeasurer(this, 1f, 1f);
        measuredSize.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Passing the adjusted specs up lets TDImageView size its inner image from the square
        // dimensions rather than from the original specs.
        super.onMeasure(measuredSize.getWidthMeasureSpec(), measuredSize.getHeightMeasureSpec());
    }
}
