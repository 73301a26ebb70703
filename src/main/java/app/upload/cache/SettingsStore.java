/*
 * A thin reader over the "galdenix_statistic_upload" preferences; getLong returns defaultValue
 * when the key is missing.
 */
package app.upload.cache;

import app.service.PrefsBackedStore;

/** Last upload time per store name. */
public class SettingsStore extends PrefsBackedStore {
    private SettingsStore() {
        super("galdenix_statistic_upload");
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }
}
