/*
 * Wraps a reference number with the fixed platform tag "native" so it can be sent to the engine as
 * JSON.
 */
package com.dc.angry.cross.processor.bean;

public class NativeRefObject {
    /**
     * 平台标识
     */
    public final String __platform;

    /**
     * 原生对象引用编号
     */
    public final long __ref;

    public NativeRefObject(long ref) {
        this.__platform = "native";
        this.__ref = ref;
    }
}
