/*
 * Answers synchronously with the SIM's ISO country code, upper-cased with Locale.US so the result
 * does not depend on the device's default locale.
 */
package app.support.country;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class SimCountryProvider implements CountryProvider {

    @Override
    public void provideCountry(Context context, CountryCallback countryCallback) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        countryCallback.onCountry(manager.getSimCountryIso().toUpperCase(Locale.US));
    }
}
