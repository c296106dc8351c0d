package com.dc.angry.inner.log.crash.box;

/**
 * Receives crash reports as a type and a message. Implementations may throw.
 */
public interface ICrashCallback {
    /**
     * 发生崩溃时的回调
     *
     * @param type 崩溃类型
     * @param msg  崩溃信息
     */
    void onCrash(String type, String msg) throws Exception;
}
