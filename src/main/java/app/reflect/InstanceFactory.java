/*
 * Keeps one instance per class, built through its no-argument constructor even if that constructor
 * is private, and serves it from the shared map afterwards.
 */
package app.reflect;

import app.log.ErrorUtils;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceFactory {
	
	public static final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();
	
	public static <T> T getInstance(Class<T> type) {
		if (type == null) {
			return null;
		} else {
			Object instance;
			if ((instance = instances.get(type)) == null)
				try {
					Constructor<?> constructor;
					(constructor = type.getDeclaredConstructor()).setAccessible(true);
					instance = constructor.newInstance();
					instances.put(type, instance);
				} catch (Throwable t) {
					// Construction failures are rethrown as a RuntimeException wrapping the root
					// cause.
					ErrorUtils.rethrow(t);
				}
			
			return (T) instance;
		}
	}
	
}
