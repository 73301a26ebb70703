/*
 * Builds and caches, in static fields, the content URIs for the init, preload and nav commands
 * that TDServiceProvider.update dispatches on. Each URI is parsed on its first request, and the
 * same Uri object is returned after that.
 */
package com.galdenix.android.service;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.welnetra.base.util.AppUtils;

public class ProviderUris {

    private static Uri sInitUri;
    private static Uri sPreloadUri;
    private static Uri sNavUri;

    public static Uri getInitUri(@NonNull Context context) {
        if (null == sInitUri)
            sInitUri = buildUri(context, "/init");

        return sInitUri;
    }

    public static Uri getPreloadUri(@NonNull Context context) {
        if (null == sPreloadUri)
            sPreloadUri = buildUri(context, "/preload");

        return sPreloadUri;
    }

    public static Uri getNavUri(@NonNull Context context) {
        if (null == sNavUri) {
            sNavUri = buildUri(context, "/nav");
        }

        return sNavUri;
    }

    private static Uri buildUri(@NonNull Context context, String path) {
        return Uri.parse("content://" +
                String.format("%s.%s", AppUtils.getAuthorityBase(), "TDServiceProvider") +
                path);
    }

}
