package com.galdenix.android.internal.data.model;

/**
 * One served configuration entry; the value is left as Gson parses it (map, number, boolean).
 */
public class Config {
    private String name;
    /**
     * Callers must check the runtime type before casting.
     */
    private Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
