/*
 * Wraps a value and compares it by reference first, then by equals; null matches only null.
 */
package app.looper;

public class Holder {
	
	public final Object value;
	public final int cachedHash = -1;
	
	public Holder(Object value) {
		this.value = value;
	}
	
	public boolean equalsValue(Object obj) {
		return this.value == obj || this.value != null && this.value.equals(obj);
	}
}
