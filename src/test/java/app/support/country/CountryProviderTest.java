/*
 * Checks the order in which CountryProvider picks a country: a code saved in CountryStore wins
 * over the SIM's, which wins over the locale's.
 */
package app.support.country;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galdenix.android.utils.country.CountryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryProviderTest {
    private String country;

    @Test
    public void theServersCountryComesBeforeTheSimsAndTheLocales() {
        Context context = RuntimeEnvironment.getApplication();
        CountryProvider.CountryCallback callback = new CountryProvider.CountryCallback() {
            public void onCountry(String c) {
                country = c;
            }
        };
        // The callback has run by the time queryCountry returns, since the asserts follow without
        // idling.
        CountryProvider.queryCountry(context, callback);
        assertEquals("US", country); // no SIM: the locale's
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        CountryProvider.queryCountry(context, callback);
        // The SIM's lower-case "fr" comes back upper-cased.
        assertEquals("FR", country);
        CountryStore.saveCountryCode(context, "DE");
        CountryProvider.queryCountry(context, callback);
        // The saved code wins even with a SIM country set.
        assertEquals("DE", country);
    }
}
