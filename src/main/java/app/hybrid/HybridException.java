/*
 * Checked exception that keeps the numeric hybrid error code and puts both URL and code in its
 * message.
 */
package app.hybrid;

import java.util.Locale;

public class HybridException extends Exception {

    public int code;

    public HybridException(String url, int error) {
        super(String.format(Locale.ENGLISH, "Hybrid error, url -> [%s], code -> [%d]", url, error));
        code = error;
    }
}
