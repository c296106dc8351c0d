/*
 * Engine side of the platform pair; adds invoke and release, both returning nothing, to unRef.
 */
package com.dc.angry.api.interfaces.platform;

public interface IEnginePlatform extends IPlatform {
    /**
     * 执行
     */
    void invoke(final long ref, final String funcName, final String[] args);

    void release();
}
