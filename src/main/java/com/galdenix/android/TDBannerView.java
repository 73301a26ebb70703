/*
 * Image view for banner creatives that fixes its measured shape to one of two aspect ratios,
 * chosen by bannerType.
 */
package com.galdenix.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import app.control.AspectRatioMeasurer;

public class TDBannerView extends TDImageView {

    public final static String TYPE_SMALL_BANNER = "smallBanner";

    public final static String TYPE_LARGE_BANNER = "largeBanner";

    private String bannerType = TYPE_SMALL_BANNER;

    public TDBannerView(@NonNull Context context) {
        super(context);
    }

    public TDBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TDBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This does not trigger a new layout by itself; the type takes effect at the next measure.
     */
    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AspectRatioMeasurer measuredSize;
        // Only the exact string smallBanner gives 320 by 50. Any other value, including null,
        // gives 720 by 372.
        if (TYPE_SMALL_BANNER.equals(bannerType)) {
            measuredSize = new AspectRatioMeasurer(this, 320f, 50f);
        } else {
            measuredSize = new AspectRatioMeasurer(this, 720f, 372f);
        }
        measuredSize.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The adjusted specs go to TDImageView.onMeasure, which sizes the inner image view from
        // them.
        super.onMeasure(measuredSize.getWidthMeasureSpec(), measuredSize.getHeightMeasureSpec());
    }


}
