package com.galdenix.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Android creates content providers before Application.onCreate, which lets the SDK initialize
 * itself from manifest metadata without a call from the host app. None of the data operations do
 * anything.
 */
public final class TDInitProvider extends ContentProvider {

    public static final String TAG = "com.galdenix.android.TDInitProvider";

    @Override
    public boolean onCreate() {
        // Initialization failures, such as a missing application id, are only logged so that
        // startup of the host app is not aborted.
        try {
            GaldeNix.sdkInitialize(getContext());
        } catch (Exception e) {
            TDLog.i(TAG, "Failed to auto initialize the GaldeNixSDK", e);
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
