/*
 * Stores a list of URLs in a preference store as one comma-joined string and turns it back into a
 * list on read. A lazily created single instance holds the store.
 */
package com.galdenix.android.data;

import android.content.Context;
import android.text.TextUtils;

import com.welnetra.base.data.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PreloadBlackList {
    private static PreloadBlackList instance;

    private PreferenceStore storage;

    public static PreloadBlackList getInstance(Context context) {
        if (instance == null) {
            instance = new PreloadBlackList(context);
        }

        return instance;
    }

    private PreloadBlackList(Context context) {
        this.storage = new PreferenceStore(context, "GALDENIX%HYBRID");
    }

    /**
     * Null or empty input returns without writing, so the stored value stays as it was rather than
     * being cleared.
     */
    public void setUrls(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }

        storage.putString("preload_url_black_list", TextUtils.join(",", urls));
    }

    public List<String> getUrls() {
        String urls = storage.getString("preload_url_black_list", null);
        if (urls == null) {
            return null;
        }

        // Both a missing key and a value that splits to no elements give null, never an empty
        // list.
        String[] arr = TextUtils.split(urls, ",");
        if (arr == null || arr.length <= 0) {
            return null;
        }

        List<String> result = new ArrayList<>(arr.length);
        Collections.addAll(result, arr);
        return result;
    }
}
