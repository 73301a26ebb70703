package com.galdenix.android.utils;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Width and height take pixel sizes or MATCH_PARENT or WRAP_CONTENT.
 */
public class LayoutParamsFactory {

    public static FrameLayout.LayoutParams createDefault() {
        return create(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static FrameLayout.LayoutParams create(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
