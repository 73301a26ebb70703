/*
 * Wraps an Android SparseArray as a chainable map from int keys to any values; factories build on
 * create(), copies go through putAll, and index access walks the entries in ascending key order.
 */
package app.collect;

import android.util.SparseArray;

public class IntKeyMap {
    public final SparseArray<Object> mMap = new SparseArray<>();

    public static IntKeyMap create() {
        return new IntKeyMap();
    }

    public static IntKeyMap of(int key, Object value) {
        return create().put(key, value);
    }

    public static IntKeyMap copyOf(IntKeyMap from) {
        return create( ).putAll(from);
    }

    public int size() {
        return mMap.size();
    }
    @SuppressWarnings({"unchecked"})
    public <T> T get(int key) {
        // Passes a null default, so a missing key and a stored null both give null; the cast is
        // unchecked, so a wrong type fails only where the caller assigns the result.
        return get(key, null);
    }

    @SuppressWarnings({"unchecked"})
    public <T> T get(int key, T defaultValue) {
        Object result = mMap.get(key, defaultValue);
        // A key mapped to null also falls back to the default, so get(5, "x") returns "x" whether
        // 5 is absent or holds null.
        if (result == null) {
            return defaultValue;
        }
        return (T)result;
    }

    public int keyAt(int index) {
        return mMap.keyAt(index);
    }
    public Object valueAt(int index) {
        return mMap.valueAt(index);
    }


    public IntKeyMap put( int key, Object value) {
        // SparseArray.append is fast when the key is above every existing key and otherwise does a
        // sorted put, so a duplicate key overwrites its value.
        mMap.append(key, value);
        return this;
    }
    public IntKeyMap putAll (IntKeyMap from) {
        for(int i = 0, size = from.size(); i < size; i ++) {
            mMap.append(from.keyAt(i), from.valueAt(i));
        }
        return this;
    }

    @Override
    public IntKeyMap clone( ) {
        return copyOf(this);
    }

    @Override
    public String toString() {
        int size = size();
        if (size <= 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(size * 28);
        sb.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(keyAt(i));
            sb.append('=');
            Object value = valueAt(i);
            // A value that is this map itself prints as a marker, so toString does not recurse
            // forever.
            if (value != this) {
                sb.append(value);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }

}
