// Plain stand-in for com.dc.angryframework.zstdwrap.ZstdWrap, the SDK maker's zstd wrapper, which
// no registry serves. It hands on to zstd-jni (com.github.luben.zstd.Zstd); no dictionary is
// known, so frames are plain zstd. Each call returns "" on success with the result in out[0], or
// an error text.
package com.dc.angryframework.zstdwrap;

import com.github.luben.zstd.Zstd;

public class ZstdWrap {

    public ZstdWrap() {
    }

    public String dictCompress(byte[][] out, byte[] src) {
        try {
            out[0] = Zstd.compress(src);
            return "";
        } catch (RuntimeException e) {
            return "zstd compress failed: " + e;
        }
    }

    public String dictDecompress(byte[][] out, byte[] src) {
        try {
            out[0] = Zstd.decompress(src);
            return "";
        } catch (RuntimeException e) {
            return "zstd decompress failed: " + e;
        }
    }
}
