/*
 * Checked error whose message carries the failing url and an integer code, formatted with an
 * English locale.
 */
package com.welnetra.hybrid;

import java.util.Locale;

public class HybridException extends Exception {
    public HybridException(String url, int code) {
        super(String.format(Locale.ENGLISH, "Hybrid error, url -> [%s], code -> [%d]", url, code));
    }
}
