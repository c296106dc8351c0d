/*
 * Interceptor contract for annotated methods. handleBefore and handleAfter each receive one Aop
 * annotation and an InvokeContext. The InvokeContext reuses a cached per-Method Val that lists the
 * method's Aop annotations. It carries the target, the params and mutable fields such as
 * returnValue, exception, syncErr and extraMap, which handlers can read and set.
 */
package com.dc.angry.api.aop.interfaces;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.ano.Aops;
import com.dc.angry.base.ex.IBusinessException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface IInvokeHandler {

    /**
     * 命令执行前
     */
    boolean handleBefore(Aop ano, InvokeContext context);

    /**
     * 命令执行后
     */
    void handleAfter(Aop ano, InvokeContext context);


    /**
     * 同步加载的异常
     */
    class SyncMethodException extends RuntimeException implements IBusinessException{

        /**
         * code and msg are set only by the constructor and are not passed to RuntimeException, so
         * getMessage returns null while getInfo returns msg.
         */
        private Integer code;
        private String msg;

        @Override
        public Integer getCode() {
            return code;
        }

        @Override
        public String getInfo() {
            return msg;
        }

        public SyncMethodException(Integer code,String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    /***
     * <pre>
     *     1、生命周期内属性不变
     * </pre>
     */
    final class Val {
        public final Method method;

        // 于该method注解相关的Aop实体
        public final List<Aop> aopAnnotations = new ArrayList<>();

        Val(Method method) {
            this.method = method;
            // Collects single Aop annotations and also the Aop array inside an Aops container, in
            // getAnnotations order; a method with @Aops({a, b}) yields [a, b].
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof Aop) {
                    aopAnnotations.add((Aop) annotation);
                } else if (annotation instanceof Aops) {
                    Collections.addAll(aopAnnotations, ((Aops) annotation).value());
                }
            }
        }
    }

    /***
     *
     * <pre>
     *      在该方法的生命周期内
     *      一、属性不变
     *      二、共享
     * </pre>
     *
     */
    final class InvokeContext {

        // 一 、静态属性
        private static final Map<Method, Val> cache = new ConcurrentHashMap<>();

        public final Val val;
        public final Object object;
        public final Object[] params;

        //二 、动态属性
        public Object delegateObject;

        public Aop interceptor;
        public Object returnValue;
        public Throwable exception;


        /**
         * Per-invocation map keyed by Type that handlers can use for extra values; each new
         * context starts with it empty.
         */
        public final Map<Type, Object> extraMap = new HashMap<>();
        //标记是否是同步加载接口抛出异常
        public boolean syncErr = false;


        public InvokeContext(Method method, Object object, Object[] params) {
            // 缓存
            Val val = cache.get(method);

            if (val != null) {
                this.val = val;
            } else {
                this.val = new Val(method);
                cache.put(method, this.val);
            }

            this.object = object;
            // A null params array becomes an empty one, so handlers can read params.length without
            // a null check.
            this.params = params == null ? new Object[0] : params;
        }
    }


}
