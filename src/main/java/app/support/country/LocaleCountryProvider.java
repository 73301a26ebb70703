/*
 * Answers synchronously with the upper-cased country of the current configuration locale, which
 * may be empty.
 */
package app.support.country;

import android.content.Context;

public class LocaleCountryProvider implements CountryProvider {

    @Override
    public void provideCountry(Context context, CountryCallback countryCallback) {
        countryCallback.onCountry(context.getResources().getConfiguration().locale.getCountry()
                .toUpperCase());
    }
}
