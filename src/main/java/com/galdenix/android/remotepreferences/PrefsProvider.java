package com.galdenix.android.remotepreferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Serves the named preference files of its process to other processes:
 * content://&lt;authority&gt;/&lt;pref name&gt;/&lt;key&gt;. A query gives one row (key, value as
 * text) when the key is set; insert/update write {@link #VALUE} as a string; delete removes the
 * key.
 */
public abstract class PrefsProvider extends ContentProvider {
    static final String KEY = "key";
    static final String VALUE = "value";

    private final List<String> mPrefNames;
    private String mAuthority;

    public PrefsProvider(String[] prefNames) {
        mPrefNames = Arrays.asList(prefNames);
    }

    protected abstract String getAuthority(Context context);

    @Override
    public boolean onCreate() {
        mAuthority = getAuthority(getContext());
        return true;
    }

    private SharedPreferences prefs(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (!mAuthority.equals(uri.getAuthority()) || path.size() != 2 || !mPrefNames.contains(path.get(0))) {
            throw new IllegalArgumentException("unknown preference uri " + uri);
        }
        return getContext().getSharedPreferences(path.get(0), Context.MODE_PRIVATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String key = uri.getLastPathSegment();
        Object value = prefs(uri).getAll().get(key);
        MatrixCursor cursor = new MatrixCursor(new String[]{KEY, VALUE});
        if (value != null) {
            cursor.addRow(new Object[]{key, String.valueOf(value)});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        prefs(uri).edit().putString(uri.getLastPathSegment(), values.getAsString(VALUE)).apply();
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        prefs(uri).edit().remove(uri.getLastPathSegment()).apply();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
