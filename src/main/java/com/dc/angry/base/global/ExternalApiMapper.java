/*
 * Keeps a static map from type names to classes and reports whether an object's first implemented
 * interface is missing from the registered classes.
 */
package com.dc.angry.base.global;

import java.util.HashMap;
import java.util.Map;

public class ExternalApiMapper {

    private static Map<String, Class<?>> engineApiExports = new HashMap<>();

    public static void map(String typeName, Class<?> cls) {
        engineApiExports.put(typeName, cls);
    }

    public static Class<?> get(String typeName) {
        return engineApiExports.get(typeName);
    }

    public static boolean isInternalType(Object service) {
        boolean internalType;
        try {
            // Only the first interface is checked; an object with no interfaces, or a null
            // argument, throws here and counts as internal.
            Class<?> cls = service.getClass().getInterfaces()[0];
            internalType = !engineApiExports.containsValue(cls);
        } catch (Exception e) {
            internalType = true;
        }
        return internalType;
    }

}
