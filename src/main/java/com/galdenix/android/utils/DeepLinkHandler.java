package com.galdenix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galdenix.android.ActionCallback;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.statistic.ErrorReporter;

import java.util.List;

/**
 * Opens a deep link: web links go to the SDK's browser once it is initialized, other schemes to
 * the app that handles them.
 */
public class DeepLinkHandler {

    public static boolean handle(final Context context, final String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Web links return true at once, but the page opens only after initialization
            // succeeds. An initialization failure is reported, not returned.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                GaldeNixController.instance().registerInitializeCallback(new ActionCallback() {
                    @Override
                    public void onSucceed() {
                        GaldeNixController.instance().showWeb(context.getApplicationContext(), url);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        ErrorReporter.report(e);
                    }
                });
                return true;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // A non-Activity context can start an activity only with NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Returns false instead of letting startActivity throw when no app handles the scheme.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            if (activities.isEmpty()) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }
}
