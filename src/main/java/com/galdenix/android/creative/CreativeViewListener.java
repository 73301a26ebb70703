package com.galdenix.android.creative;

import android.view.View;

import com.galdenix.android.GaldeNixException;

/**
 * Callbacks of a creative's life: loaded, failed, showed, closed and clicked.
 */
public interface CreativeViewListener {

    /**
     * view is null when the delegate was built from a Context rather than a View.
     */
    void onCreativeLoaded(View view);

    void onCreativeError(GaldeNixException error);

    void onCreativeShowed(View view);

    void onCreativeClosed(View view);

    void onCreativeClicked(View view);
}
