/*
 * Content provider whose only job is to start the SDK when the platform creates it. It serves no
 * data: every query and change method returns null or 0.
 */
package com.galdenix.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welnetra.base.TDLog;

/**
 * This {@link ContentProvider} allows GaldeNixSDK to automatically initialize itself properly without any
 * action required by the host app.
 */
public final class TDInitProvider extends ContentProvider {
    private static final String LOG_TAG = TDInitProvider.class.getName();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        try{
            // Uses the one-argument sdkInitialize, so the application id and debug flag come from
            // manifest meta-data. Anything it throws is logged at info level so app start is not
            // interrupted.
            GaldeNix.sdkInitialize(getContext());
        } catch (Exception e) {
            TDLog.i(LOG_TAG, "Failed to auto initialize the GaldeNixSDK", e);
        }
        // The result does not depend on whether initialization succeeded.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
