package com.galdenix.android;

import app.creative.view.BaseCreativeLayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.galdenix.android.creative.CreativeViewListener;

/**
 * Icon creative view. All behavior comes from BaseCreativeLayout; only the type string "icon"
 * differs.
 */
public class TDIconView extends BaseCreativeLayout {

    public TDIconView(@NonNull Context context) {
        super(context);
    }

    public TDIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TDIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The base layout presumably uses this value to request and identify the creative, so changing
     * it changes what is loaded.
     */
    @Override
    public String getType() {
        return "icon";
    }

    @Override
    public void load() {
        super.load();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setCreativeViewListener(CreativeViewListener listener) {
        super.setCreativeViewListener(listener);
    }


}
