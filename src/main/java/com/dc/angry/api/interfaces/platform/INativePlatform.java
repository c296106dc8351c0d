/*
 * Native-side call that returns a String result and may throw any Throwable.
 */
package com.dc.angry.api.interfaces.platform;

public interface INativePlatform extends IPlatform {
    String invoke(long ref, final String funcName, final String[] params) throws Throwable;
}
