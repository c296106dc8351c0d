package com.dc.angry.inner.log.crash.box;

/**
 * Loads a native library by name, so callers can supply their own loading mechanism.
 */
public interface ILibLoader {
    /**
     * 加载指定的动态库
     *
     * @param libName 动态库名字
     */
    void loadLibrary(String libName);
}
