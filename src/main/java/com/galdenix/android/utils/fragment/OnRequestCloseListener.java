package com.galdenix.android.utils.fragment;

/**
 * Asked when an embedded page requests to close: true if the app handled it.
 */
public interface OnRequestCloseListener {
    /**
     * Returning false tells the caller the app did not handle the request.
     */
    boolean onRequestClose();
}
