package com.welnetra.base.data;

import android.content.Context;

/**
 * A {@link PrefsStorage} over the app's private preferences file of the given name.
 */
public class PreferenceStore extends PrefsStorage {

    public PreferenceStore(Context context, String name) {
        super(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
