/*
 * Holds values of any type under int keys in a SparseArray, with chainable put and copy helpers.
 * Reads cast to the caller's chosen type without checking, so a wrong type only fails where the
 * value is used.
 */
package app.support;

import android.util.SparseArray;

public class Options {

    public final SparseArray<Object> mMap = new SparseArray<>();

    public static Options create() {
        return new Options(); 
    }

    public static Options copyOf(Options options) {
        return Options.create()
                .putAll(options);
    }

    public <T> T get(int key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key, T defaultValue) {
        // Because of the unchecked cast, a wrong T surfaces as a ClassCastException at the caller,
        // not here.
        return (T) mMap.get(key, defaultValue);
    }

    public boolean containsKey(int key) {
        return mMap.indexOfKey(key) >= 0;
    }

    public Options putAll(Options options) {
        final int size = options.size();
        for (int i = 0; i < size; i++) {
            // The same value objects are shared with the source, and a key that is already present
            // is replaced.
            mMap.append(options.keyAt(i), options.valueAt(i));
        }
        
        return this;
    }

    @Override
    public Options clone() {
        return copyOf(this);
    }

    public int size() {
        return mMap.size();
    }

    public int keyAt(int index) {
        return mMap.keyAt(index);
    }

    public Object valueAt(int index) {
        return mMap.valueAt(index);
    }

    public Options put(int key, Object value) {
        // append is fastest when keys arrive in increasing order, and a repeated key overwrites
        // its earlier value.
        mMap.append(key, value); 
        return this;
    }

    @Override
    public String toString() {
        if (size() <= 0) return "{}";
        StringBuilder buffer = new StringBuilder(size() * 28);
        buffer.append('{');
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A value that is this Options itself prints as a placeholder instead of recursing
            // forever.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
