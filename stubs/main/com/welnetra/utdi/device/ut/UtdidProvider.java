/*
 * Stand-in for the UTDID device-id library, which no served registry has: a random
 * 24-character Base64 id kept in its own preferences file.
 */
package com.welnetra.utdi.device.ut;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public final class UtdidProvider {

    /** The id given when none can be made or kept. */
    private static final String FAILED = "ffffffffffffffffffffffff";

    public static synchronized String getUtdid(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("utdid", Context.MODE_PRIVATE);
            String id = prefs.getString("utdid", null);
            if (id == null) {
                byte[] bytes = new byte[18];
                new SecureRandom().nextBytes(bytes);
                id = Base64.encodeToString(bytes, Base64.NO_WRAP);
                prefs.edit().putString("utdid", id).apply();
            }
            return id;
        } catch (Exception e) {
            return FAILED;
        }
    }
}
