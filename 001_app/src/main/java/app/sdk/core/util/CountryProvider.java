package app.sdk.core.util;

import android.content.Context;
import android.text.TextUtils;

import app.support.country.CountryProvider.CountryCallback;
import app.support.country.LocaleCountryProvider;
import app.support.country.SimCountryProvider;

public final class CountryProvider {
    private CountryProvider() {
    }

    /** The SIM's country, or the locale's when the SIM gives none. */
    public static void queryCountry(final Context context, final CountryCallback callback) {
        new SimCountryProvider().provideCountry(context, new CountryCallback() {
            @Override
            public void onCountry(String country) {
                if (TextUtils.isEmpty(country)) {
                    new LocaleCountryProvider().provideCountry(context, callback);
                } else {
                    callback.onCountry(country);
                }
            }
        });
    }
}
