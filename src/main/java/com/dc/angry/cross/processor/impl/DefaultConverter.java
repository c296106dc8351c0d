/*
 * Converts values between Java objects and the strings exchanged with the engine. toString chooses
 * between a per-type formatter and a JSON dump, or it registers the object in ProcessorDelegate's
 * reference table and sends a NativeRefObject instead. toValue uses a per-type parser, builds an
 * engine proxy for interfaces, or falls back to fastjson with the full generic type. Both tables
 * are keyed by exact raw class, filled once in the constructor and only read afterwards.
 */
package com.dc.angry.cross.processor.impl;

import com.alibaba.fastjson.JSON;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.cross.processor.api.IDataConverter;
import com.dc.angry.cross.processor.api.IType;
import com.dc.angry.cross.processor.bean.NativeRefObject;
import com.dc.angry.cross.proxy.BaseEngineProxy;
import com.dc.angry.cross.proxy.ProxyTypeStorage;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认转换器实现
 */
class DefaultConverter implements IDataConverter {

    /**
     * 数据转字符串转换器
     */
    private Map<Type, IToString> stringConverters = new HashMap<>();

    /**
     * 字符串转数据转换器
     */
    private Map<Type, IToObject> objectConverters = new HashMap<>();

    /**
     * Boxed and primitive classes map to the same converter, so both spellings of a parameter type
     * resolve. For collections only List.class and Map.class are registered, so a declared
     * ArrayList or HashMap type misses these tables.
     */
    DefaultConverter() {
        IToString<Boolean> booleanToString = String::valueOf;
        IToString<Character> charToString = DefaultConverter::charToDigits;
        stringConverters.put(Boolean.class, booleanToString);
        stringConverters.put(boolean.class, booleanToString);
        stringConverters.put(Byte.class, String::valueOf);
        stringConverters.put(Byte.TYPE, String::valueOf);
        stringConverters.put(Short.class, String::valueOf);
        stringConverters.put(Short.TYPE, String::valueOf);
        stringConverters.put(Integer.class, String::valueOf);
        stringConverters.put(Integer.TYPE, String::valueOf);
        stringConverters.put(Long.class, String::valueOf);
        stringConverters.put(Long.TYPE, String::valueOf);
        stringConverters.put(Float.class, String::valueOf);
        stringConverters.put(Float.TYPE, String::valueOf);
        stringConverters.put(Double.class, String::valueOf);
        stringConverters.put(Double.TYPE, String::valueOf);
        stringConverters.put(BigInteger.class, String::valueOf);
        stringConverters.put(BigDecimal.class, String::valueOf);
        stringConverters.put(Character.class, charToString);
        stringConverters.put(Character.TYPE, charToString);
        stringConverters.put(List.class, JSON::toJSONString);
        stringConverters.put(Map.class, JSON::toJSONString);

        // Each numberParser ignores the IType and lets the wrapped parse throw; for example,
        // Byte.valueOf("300") raises NumberFormatException.
        IToObject<Boolean> booleanParser = DefaultConverter::parseBoolean;
        IToObject<Character> charParser = DefaultConverter::parseChar;
        objectConverters.put(Boolean.class, booleanParser);
        objectConverters.put(boolean.class, booleanParser);
        objectConverters.put(Byte.class, numberParser(Byte::valueOf));
        objectConverters.put(byte.class, numberParser(Byte::valueOf));
        objectConverters.put(Short.class, numberParser(Short::valueOf));
        objectConverters.put(short.class, numberParser(Short::valueOf));
        objectConverters.put(Integer.class, numberParser(Integer::valueOf));
        objectConverters.put(int.class, numberParser(Integer::valueOf));
        objectConverters.put(Long.class, numberParser(Long::valueOf));
        objectConverters.put(long.class, numberParser(Long::valueOf));
        objectConverters.put(Float.class, numberParser(Float::valueOf));
        objectConverters.put(float.class, numberParser(Float::valueOf));
        objectConverters.put(Double.class, numberParser(Double::valueOf));
        objectConverters.put(double.class, numberParser(Double::valueOf));
        objectConverters.put(BigInteger.class, numberParser(BigInteger::new));
        objectConverters.put(BigDecimal.class, numberParser(BigDecimal::new));

        objectConverters.put(List.class, DefaultConverter::parseList);
        objectConverters.put(Map.class, DefaultConverter::parseMap);
        objectConverters.put(Character.class, charParser);
        objectConverters.put(Character.TYPE, charParser);
    }

    /**
     * 字符转数字
     */
    private static String charToDigits(Character c) {
        // Sends the character's code as decimal text, so 'A' becomes "65"; parseChar reverses
        // this.
        return String.valueOf((int) c);
    }

    /**
     * 将字符串解析为布尔值
     */
    private static Boolean parseBoolean(IType type, String input) {
        // Any text other than "true" in some casing, including an empty string, yields false. A
        // null input throws NullPointerException.
        return input.equalsIgnoreCase("true");
    }

    /**
     * 将数字字符串解析为字符，失败时返回 '0'
     */
    private static Character parseChar(IType type, String input) {
        try {
            // "65" gives 'A'. The cast keeps only the low 16 bits, so "65601" also gives 'A'. A
            // non-numeric string gives the character '0' (code 48), not code zero.
            return (char) Integer.parseInt(input);
        } catch (Exception e) {
            return '0';
        }
    }

    private static Object parseList(IType type, String input) {
        // Passing the original generic type lets fastjson honour element types such as List<Long>.
        return JSON.parseObject(input, type.getOriType());
    }

    private static Object parseMap(IType type, String input) {
        return JSON.parseObject(input, type.getOriType());
    }

    private static <T extends Number> IToObject<?> numberParser(Func1<T, String> numberApply) {
        // The lambda adapts a single-argument parse function to the IToObject shape; the IType is
        // unused.
        return (IType type, String input) -> applyNumberFunc(numberApply, type, input);
    }

    private static <T extends Number> T applyNumberFunc(Func1<T, String> f, IType type, String input) {
        return f.call(input);
    }

    @Override
    public String toString(ToEngineData data) {
        // A null object yields a null string, not the JSON text null.
        if (data.obj == null) {
            return null;
        }

        // Throwables are dumped through DcEx.dump whatever their passType.
        if (data.obj instanceof Throwable) {
            return DcEx.dump((Throwable) data.obj);
        }

        Object value;
        switch (data.passType) {
            case BEAN: {
                value = data.obj;
                break;
            }
            // The object is stored in the shared reference table, and only its new id crosses
            // over, as {"__platform":"native","__ref":n} in JSON.
            case REFERENCE: {
                long ref = ProcessorDelegate.instance.ref(data.type, data.obj);
                value = new NativeRefObject(ref);
                break;
            }
            default: {
                // Registered scalar types return their plain text directly, without JSON quoting.
                // Because List and Map are registered here, they are serialized as JSON even
                // though they are interfaces.
                IToString converter = stringConverters.get(data.type.getRawType());
                if (converter != null) {
                    return converter.toString(data.obj);
                } else {
                    // Other interface-typed values are passed by reference, just like REFERENCE;
                    // concrete classes are serialized as JSON.
                    if (isInterface(data.type.getRawType())) {
                        long ref = ProcessorDelegate.instance.ref(data.type, data.obj);
                        value = new NativeRefObject(ref);
                    } else {
                        value = data.obj;
                    }
                }
                break;
            }
        }

        return JSON.toJSONString(value);
    }

    @Override
    public Object toValue(IType type, String obj) {
        Class clazz = type.getRawType();
        // Registered types are checked first, so List and Map parameters are parsed as JSON rather
        // than proxied.
        if (objectConverters.containsKey(clazz)) {
            return objectConverters.get(clazz).toObject(type, obj);
        }

        if (clazz.isInterface()) {
            // An interface with no registered proxy type converts to null.
            Type proxyType = ProxyTypeStorage.findProxyType(clazz);
            if (proxyType == null) {
                return null;
            }

            BaseEngineProxy newProxy = JSON.parseObject(obj, proxyType);
            // A null from the engine stays null.
            if (newProxy == null) {
                return null;
            }
            // The proxy needs its declared type and the delegate as invoker before it can route
            // calls back to the engine.
            newProxy.setCurrentType(type);
            newProxy.setEngineInvoker(ProcessorDelegate.instance);
            return newProxy;
        }

        // Concrete classes are deserialized by fastjson using the full generic type.
        return JSON.parseObject(obj, type.getOriType());
    }

    /**
     * Mirrors the raw-type handling of TypeMetadataManager; any other Type kind counts as a
     * non-interface.
     */
    private boolean isInterface(Type type) {
        if (type instanceof Class) {
            return ((Class) type).isInterface();
        } else if (type instanceof ParameterizedType) {
            return ((Class)((ParameterizedType) type).getRawType()).isInterface();
        }
        return false;
    }

    /**
     * Java 对象转换为字符串
     * @param <T>
     */
    private interface IToString<T> {
        /**
         * 入参转字符串
         */
        String toString(T obj);
    }

    /**
     * 字符串转换为对象
     * @param <O>
     */
    private interface IToObject<O> {

        /**
         * 字符串转换为对象
         */
        O toObject(IType type, String obj);
    }
}
