/*
 * Null-or-empty checks. The general Object overload tests arrays, character sequences,
 * collections, maps and the Android sparse and array-map containers by their size. Typed overloads
 * handle CharSequence and Collection directly. The overload is chosen from the static type, so a
 * String argument goes to the CharSequence version and a value typed as Object goes to the general
 * one.
 */
package com.welnetra.base.util;

import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SimpleArrayMap;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class EmptyUtils {

    /**
     * Checks each container kind in turn and returns true at the first one that matches and is
     * empty. Any other type, or a non-empty container, falls through to false, so for example an
     * Integer holding 0 counts as not empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }

        // Array.getLength works for primitive and object arrays alike, so both int[0] and
        // String[0] count as empty.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        }

        if (obj instanceof CharSequence && obj.toString().length() == 0) {
            return true;
        }

        if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        }

        if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        }

        if (obj instanceof SimpleArrayMap && ((SimpleArrayMap) obj).isEmpty()) {
            return true;
        }

        if (obj instanceof SparseArray && ((SparseArray) obj).size() == 0) {
            return true;
        }

        if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        }

        if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        }

        // SDK_INT is tested first so the platform class is only referenced on API levels that have
        // it; on older levels the branch is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
            return true;
        }

        // This is the support-library LongSparseArray, a different class from the platform
        // android.util.LongSparseArray checked next.
        if (obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && obj instanceof android.util.LongSparseArray && ((android.util.LongSparseArray) obj).size() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.toString().length() == 0;
    }

    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }
}
