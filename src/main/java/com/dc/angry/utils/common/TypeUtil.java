/*
 * Reflection helpers that build a ParameterizedType from a raw type and arguments, test whether a
 * class or generic type is an interface, and derive a display name for a class. For lambda or
 * proxy classes, the name falls back to the first interface.
 */
package com.dc.angry.utils.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

public class TypeUtil {

    /**
     * 创建类型
     */
    public static Type createPType(final Type rawType, final Type... args) {
        return new ParameterizedType() {
            @NotNull
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @NotNull
            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                // The owner is always null, so nested generic types are described without their
                // enclosing type.
                return null;
            }
        };
    }

    public static boolean isInterface(Type ownerType) {
        if (ownerType instanceof Class) {
            return ((Class<?>) ownerType).isInterface();
        } else if (ownerType instanceof ParameterizedType) {
            // 泛型
            Type rawType = ((ParameterizedType) ownerType).getRawType();
            // The raw type is cast to Class, so this branch expects a Class raw type.
            return ((Class<?>) rawType).isInterface();
        }

        // Type variables, wildcards and generic array types count as not an interface.
        return false;
    }

    public static String getTypeName(Class<?> clazz) {
        try {
            // 类名
            String name = clazz.getSimpleName();
            // For example, a lambda implementing Runnable is reported as "Runnable". A matching
            // class with no interfaces keeps its own simple name.
            if (name.contains("Lambda") || name.contains("Proxy$")) {
                // 都不是真正的类名，都通过反射获取
                Class<?>[] interfaces = clazz.getInterfaces();
                if (interfaces.length > 0) {
                    name = interfaces[0].getSimpleName();
                }
            }
            return name;
        } catch (Throwable throwable) {
            // On any failure the stack trace is printed and an empty string is returned.
            throwable.printStackTrace();
        }
        return "";
    }
}
