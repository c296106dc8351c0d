/*
 * Passes bytes through unchanged under the NONE_COMPRESS key: compress and decompress return the
 * very array they were given.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.base.apt.ano.ServiceProvider;

@ServiceProvider(value = ICompressHandler.class, extra = "NONE_COMPRESS")
public class NoneCompressHandler implements ICompressHandler {
    @Override
    public byte[] compress(byte[] source) {
        return source;
    }

    @Override
    public byte[] decompress(byte[] source) {
        return source;
    }
}
