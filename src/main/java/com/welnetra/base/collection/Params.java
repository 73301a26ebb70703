/*
 * Stores values of any type under int keys in a SparseArray, with chainable put and copy methods,
 * typed lookups, and iteration by index through size, keyAt and valueAt.
 */
package com.welnetra.base.collection;

import android.util.SparseArray;

/**
 * wraps a {SparseArray<Object>} into a simple bundle utility
 */
public class Params {
	private final SparseArray<Object> values;

	/**
	 * Instances come only from the static factories.
	 */
	private Params() {
		this.values = new SparseArray<Object>();
	}

	public static Params create() {
		return new Params();
	}

	public static Params of(int key, Object value) {
		return create().put(key, value);
	}

	public static Params copyOf(Params p) {
		return create().putAll(p);
	}

	public <T> T get(int key) {
		return getOrDefault(key, null);
	}

	/**
	 * The default is returned both for a missing key and for a key mapped to null; the unchecked
	 * cast means a wrong T fails only where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getOrDefault(int key, T defaultValue) {
		T v = (T) values.get(key, defaultValue);
		return v != null ? v : defaultValue;
	}

	public Params putAll(Params p) {
		for (int i = 0, size = p.size(); i < size; ++i) {
			// Keys of another Params arrive in ascending order, which suits append; a key already
			// present gets the new value.
			values.append(p.keyAt(i), p.valueAt(i));
		}
		return this;
	}

	@Override
	public Params clone() {
		return Params.copyOf(this);
	}

	public int size() {
		return values.size();
	}

	public int keyAt(int index) {
		return values.keyAt(index);
	}

	public Object valueAt(int index) {
		return values.valueAt(index);
	}

	public Params put(int key, Object value) {
		values.append(key, value);
		return this;
	}

	@Override
	public String toString() {
		if (size() <= 0) {
			return "{}";
		}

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
			// A Params that contains itself is printed as a marker, since appending it would call
			// this method again without end.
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
