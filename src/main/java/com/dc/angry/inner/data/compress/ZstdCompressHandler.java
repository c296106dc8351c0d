/*
 * Compresses and decompresses through a ZstdWrap under the ZSTD key. Each wrapper call writes its
 * output into a one-slot array and returns a status string, where anything but an empty string is
 * an error. Both methods turn that status, or any other Throwable, into a CompressException.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angryframework.zstdwrap.ZstdWrap;

@ServiceProvider(value = ICompressHandler.class, extra = "ZSTD")
public class ZstdCompressHandler implements ICompressHandler {
    /**
     * A single wrapper per handler instance, shared by both methods.
     */
    private ZstdWrap zstdWrap;

    public ZstdCompressHandler() {
        zstdWrap = new ZstdWrap();
    }

    @Override
    public byte[] compress(byte[] source) throws CompressException {
        // This one-slot array acts as an out-parameter that the wrapper fills.
        byte[][] compressData = new byte[1][];
        try {
            // the wrapper fills compressData[0] and returns an empty string on success
            String result = zstdWrap.dictCompress(compressData, source);
            // A null or non-empty status counts as failure, and the status text becomes the
            // exception message.
            if (result == null || !result.isEmpty()) {
                throw new CompressException(result);
            }
        } catch (CompressException e) {
            throw e;
        } catch (Throwable t) {
            throw new CompressException(t);
        }
        return compressData[0];
    }

    @Override
    public byte[] decompress(byte[] source) throws CompressException {
        byte[][] compressData = new byte[1][];
        try {
            // Uses the same contract as compress: the result is left in compressData[0], and an
            // empty string means success.
            String result = zstdWrap.dictDecompress(compressData, source);
            if (result == null || !result.isEmpty()) {
                throw new CompressException(result);
            }
        } catch (CompressException e) {
            throw e;
        } catch (Throwable t) {
            throw new CompressException(t);
        }
        return compressData[0];
    }
}
