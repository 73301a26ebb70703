/*
 * Multi-creative front end that forwards to an InnerCreativeDelegate and addresses offers by id
 * instead of by position. performClick looks the id up with indexOfOffer and clicks that index,
 * and getCreativeMaterialData returns the materials of every offer rather than just the first.
 */
package com.galdenix.android.creative;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.welnetra.base.TDLog;
import com.welnetra.base.util.Preconditions;
import com.galdenix.android.creative.model.CreativeMaterial;

import java.util.List;

/**
 * 多创意广告代理
 */
public class MultiCreativeViewDelegate {
    private ICreative mMultiCreativeDelegate;

    public MultiCreativeViewDelegate(@NonNull View view) {
        mMultiCreativeDelegate = new InnerCreativeDelegate(view);
    }

    public MultiCreativeViewDelegate(@NonNull Context context) {
        mMultiCreativeDelegate = new InnerCreativeDelegate(context);
    }

    public boolean performShow() {
        return mMultiCreativeDelegate.performShow(null);
    }

    public boolean performClosed() {
        return mMultiCreativeDelegate.performClosed();
    }

    public boolean performClick(String offerId) {
        Integer index = mMultiCreativeDelegate.indexOfOffer(offerId);
        // indexOfOffer gives -1 for an unknown id or before any placement has loaded, so the click
        // is refused without reaching the delegate.
        if (index < 0) {
            TDLog.e("Creative not found, id=%s", offerId);
            return false;
        }

        return mMultiCreativeDelegate.performClick(index);
    }

    public void setCreateListener(CreativeViewListener creativeViewListener) {
        mMultiCreativeDelegate.setCreateListener(creativeViewListener);
    }

    public void loadCreative(CreativeRequest placementRequest) {
        // Rejects a null request before anything is forwarded.
        Preconditions.checkNotNull(placementRequest, "CreativeRequest");
       mMultiCreativeDelegate.loadCreative(placementRequest);
    }

    public List<CreativeMaterial> getCreativeMaterialData() {
        return mMultiCreativeDelegate.getCreativeMaterial();
    }
}
