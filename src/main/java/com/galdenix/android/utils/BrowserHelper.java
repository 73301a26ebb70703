package com.galdenix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in the device's browser.
 */
public class BrowserHelper {

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context start it. With no browser installed, startActivity
        // throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
