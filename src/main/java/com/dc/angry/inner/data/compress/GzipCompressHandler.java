/*
 * Compresses and decompresses whole byte arrays in memory with gzip, registered as the
 * ICompressHandler under the GZIP key. The public methods call static helpers and turn any
 * Throwable from them into a CompressException. Each call builds its own streams, and the class
 * keeps no state.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.base.apt.ano.ServiceProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@ServiceProvider(value = ICompressHandler.class, extra = "GZIP")
public class GzipCompressHandler implements ICompressHandler {
    @Override
    public byte[] compress(byte[] source) throws CompressException {
        try {
            return gzipCompress(source);
        } catch (Throwable t) {
            throw new CompressException(t);
        }
    }

    @Override
    public byte[] decompress(byte[] source) throws CompressException {
        try {
            return gzipDecompress(source);
        } catch (Throwable t) {
            throw new CompressException(t);
        }
    }

    private static byte[] gzipCompress(byte[] source) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(source);
            // Closing the gzip stream finishes it and writes the trailer into out, so it must come
            // before toByteArray or the result would be cut short.
            gzip.close();
            byte[] bytes = out.toByteArray();
            out.flush();
            out.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] gzipDecompress(byte[] source) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(source);
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 once the stream is used up, which ends the loop, and at most 256
            // bytes are copied on each pass.
            while ((n = gunzip.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, n);
            }
            gunzip.close();
            in.close();
            out.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns every
            // byte written.
            return out.toByteArray();
        } catch (IOException e) {
            // Bytes that are not gzip reach decompress, which throws them as a CompressException.
            throw new UncheckedIOException(e);
        }
    }
}
