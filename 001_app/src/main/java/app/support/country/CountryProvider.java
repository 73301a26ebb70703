package app.support.country;

import android.content.Context;

/**
 * The result comes through a callback, so implementations may answer immediately or later.
 */
public interface CountryProvider {

    interface CountryCallback {
        void onCountry(String country);
    }

    void provideCountry(Context context, CountryCallback countryCallback);
}
