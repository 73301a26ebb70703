package com.welnetra.base.pattern;

import com.welnetra.base.debug.DebugAssert;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceCache {

    /**
     * One instance per class, kept for the life of the process.
     */
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();


    /**
     * A null class returns null rather than throwing. The class needs a no-arg constructor; any
     * failure to create it is rethrown unchecked.
     */
    public static <T> T getInstance(Class<T> clazz) {
        if (clazz == null) return null;
        Object o = INSTANCES.get(clazz);

        // not atomic: concurrent callers may each create an instance
        if (o == null) {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                // A later put from a racing caller replaces the stored instance, so two callers
                // may hold different objects.
                INSTANCES.put(clazz, o = constructor.newInstance());
            } catch (Throwable t) {
                DebugAssert.rethrowUnchecked(t);
            }
        }

        //noinspection unchecked
        return (T) o;
    }
}
