/*
 * Single-creative front end that forwards every call to an InnerCreativeDelegate built from a view
 * or a context, and always works on the first offer: a show passes no failure message, a click
 * uses index 0, and only the first material is exposed.
 */
package com.galdenix.android.creative;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.welnetra.base.util.EmptyUtils;
import com.galdenix.android.creative.model.CreativeMaterial;

import java.util.List;

public class CreativeViewDelegate {
    private ICreative mInnerCreativeDelegate;

    public CreativeViewDelegate(@NonNull View view) {
        mInnerCreativeDelegate = new InnerCreativeDelegate(view);
    }

    public CreativeViewDelegate(@NonNull Context context) {
        mInnerCreativeDelegate = new InnerCreativeDelegate(context);
    }

    public boolean performShow() {
        // A null message counts as a successful show rather than an error.
        return mInnerCreativeDelegate.performShow(null);
    }

    public boolean performClosed() {
        return mInnerCreativeDelegate.performClosed();
    }

    public boolean performClick() {
        return mInnerCreativeDelegate.performClick(0);
    }


    @Nullable
    public CreativeMaterial getCreativeMaterial() {
        List<CreativeMaterial> list = mInnerCreativeDelegate.getCreativeMaterial();
        // Null before a placement is attached or when it has no offers, otherwise the first
        // offer's material.
        return EmptyUtils.isEmpty(list) ? null: list.get(0);
    }

    public void setCreateListener(CreativeViewListener listener) {
        mInnerCreativeDelegate.setCreateListener(listener);
    }

    public void loadCreative(CreativeRequest request) {
        mInnerCreativeDelegate.loadCreative(request);
    }
}
