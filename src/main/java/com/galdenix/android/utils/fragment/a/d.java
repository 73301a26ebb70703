package com.galdenix.android.utils.fragment.a;

/**
 * Asked when an embedded page requests to close: true if the app handled it.
 */
public interface d {
    boolean b();
}
