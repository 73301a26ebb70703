package com.galdenix.android.utils.country;

import android.content.Context;

/**
 * The country code the host list answer carried.
 */
public class CountryStore {

    public static void saveCountryCode(Context context, String countryCode) {
        // apply() writes to disk later, but a getCountryCode() right after already sees the new
        // value.
        context.getSharedPreferences("GALDENIX%COUNTRY", Context.MODE_PRIVATE).edit()
                .putString("country_code", countryCode).apply();
    }

    public static String getCountryCode(Context context) {
        // Null until a code has been saved.
        return context.getSharedPreferences("GALDENIX%COUNTRY", Context.MODE_PRIVATE)
                .getString("country_code", null);
    }
}
