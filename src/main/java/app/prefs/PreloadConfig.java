/*
 * Stores preload settings in a PreferenceStore: a fixed SDK version number and a URL blacklist
 * written as one comma-joined string and read back into a list. getInstance creates the instance
 * lazily and without synchronization.
 */
package app.prefs;

import com.welnetra.base.data.PreferenceStore;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PreloadConfig {

    public static PreloadConfig INSTANCE;

    public PreferenceStore prefs;

    public static PreloadConfig getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PreloadConfig(context);
        }
        return INSTANCE;
    }

    public PreloadConfig(Context context) {
        this.prefs = new PreferenceStore(context, "GALDENIX%PREF_FLAGS");
    }

    public void setSdkVersion() {
        // Always stores 60 under "sdk_ver".
        prefs.putInt("sdk_ver", 60);
    }

    public void setPreloadUrlBlackList(List<String> list) {
        // Null or empty lists leave any stored blacklist unchanged, so this cannot clear it.
        if (list != null && !list.isEmpty()) {
            prefs.putString("preload_url_black_list", TextUtils.join(",", list));
        }
    }

    public List<String> getPreloadUrlBlackList() {
        // Null is returned when nothing is stored; an entry that itself contains a comma comes
        // back as two entries.
        String str = prefs.getString("preload_url_black_list", null);
        if (str == null) {
            return null;
        }

        List<String> result = null;
        String[] words = TextUtils.split(str, ",");
        if (words != null && words.length > 0) {
            result = new ArrayList<>(words.length);
            Collections.addAll(result, words);
        }
        return result;
    }
}
