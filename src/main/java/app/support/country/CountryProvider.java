/*
 * Declares a country lookup that answers through a callback, plus a helper that chains the stored,
 * SIM and locale sources.
 */
package app.support.country;

import android.content.Context;
import android.text.TextUtils;

import com.galdenix.android.utils.country.CountryStore;

public interface CountryProvider {

    interface CountryCallback {
        void onCountry(String country);
    }

    void provideCountry(Context context, CountryCallback countryCallback);

    /**
     * The first non-empty of: the code the server sent, the SIM's country, the locale's.
     */
    static void queryCountry(final Context context, final CountryCallback callback) {
        // A stored code ends the lookup without touching the telephony service.
        String saved = CountryStore.getCountryCode(context);
        if (!TextUtils.isEmpty(saved)) {
            callback.onCountry(saved);
            return;
        }
        new SimCountryProvider().provideCountry(context, new CountryCallback() {
            @Override
            public void onCountry(String country) {
                if (!TextUtils.isEmpty(country)) {
                    callback.onCountry(country);
                } else {
                    // The locale result is passed on as it is, even when empty, so the callback is
                    // called exactly once.
                    new LocaleCountryProvider().provideCountry(context, callback);
                }
            }
        });
    }
}
