/* Stand-in for the platform's DomainFactory: one instance of each service class. */
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DomainFactory {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static <T> T getInstance(Class<T> clazz) {
        return clazz.cast(INSTANCES.computeIfAbsent(clazz, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
