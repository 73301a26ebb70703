/*
 * Argument checks that throw NullPointerException for null values and IllegalArgumentException for
 * null or empty strings, naming the argument in the message.
 */
package app.core.util;

import android.text.TextUtils;

public class Preconditions {

    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void notEmpty(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("String '" + name + "' cannot be empty");
        }
    }
}
