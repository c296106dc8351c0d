/*
 * Indexes a class's public methods, inherited ones included, by bare name so callers can look one
 * up by name. An unknown name raises NoSuchMethodException naming both type and method.
 */
package com.dc.angry.cross.processor.bean;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TypeMetadata {

    private String typeName;
    private Map<String, Method> methodMap;

    TypeMetadata(Class<?> clazz) {
        methodMap = new HashMap<>();
        this.typeName = clazz.getCanonicalName();
        Method[] methods = clazz.getMethods();
        // Overloads collide on the same key, so for a shared name the last Method returned by
        // getMethods wins.
        for (Method method : methods) {
            methodMap.put(method.getName(), method);
        }
    }

    public Method getMethod(String methodName) throws NoSuchMethodException {
        if (methodMap.containsKey(methodName)) {
            return methodMap.get(methodName);
        }
        throw new NoSuchMethodException(typeName + ":" + methodName);
    }
}
