/*
 * Lazily builds and caches one TypeMetadata per class, shared through the static Instance.
 */
package com.dc.angry.cross.processor.bean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TypeMetadataManager {

    public static TypeMetadataManager Instance = new TypeMetadataManager();

    private Map<Class, TypeMetadata> typeCache;

    private TypeMetadataManager() {
        this.typeCache = new HashMap<>();
    }

    public TypeMetadata getTypeMetadata(Type type) {
        Class toQuery;
        TypeMetadata result = null;
        // A parameterized type is reduced to its raw class, so List<String> and List<Integer>
        // share one entry. Wildcards, type variables and generic arrays return null.
        if (type instanceof Class) {
            toQuery = (Class) type;
        } else if (type instanceof ParameterizedType) {
            toQuery = (Class)((ParameterizedType) type).getRawType();
        } else {
            return null;
        }

        // The first request for a class builds its metadata; later requests reuse that same
        // object.
        if (typeCache.containsKey(toQuery)) {
            result = typeCache.get(toQuery);
        } else {
            result = new TypeMetadata(toQuery);
            typeCache.put(toQuery, result);
        }
        return result;
    }
}
