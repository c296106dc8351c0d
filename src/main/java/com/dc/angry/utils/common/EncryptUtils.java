/*
 * Computes MD5 digests as upper-case hex and raw HMAC-SHA1 tags through the standard JCA
 * providers. MD5 of null input hashes an empty array, and a missing algorithm or a rejected key is
 * rethrown as an unchecked IllegalStateException.
 */
package com.dc.angry.utils.common;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要工具类
 */
public final class EncryptUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private EncryptUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * MD5 of the UTF-8 bytes of the text, as upper-case hex.
     */
    public static String encryptMD5ToString(String data) {
        return encryptMD5ToString(data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * MD5 of the bytes, as upper-case hex (32 characters).
     */
    public static String encryptMD5ToString(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A fresh MessageDigest per call, so concurrent callers share no digest state.
            return bytes2HexString(md.digest(data == null ? new byte[0] : data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * HMAC-SHA1 of data under key, as raw bytes.
     */
    public static byte[] encryptHmacSHA1(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String bytes2HexString(byte[] bytes) {
        // Two hex characters per byte, so the 16-byte MD5 digest becomes 32 characters.
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0F drops the sign bits that >> copies from a negative byte: 0xAB is -85, -85
            // >> 4 is -6, and -6 & 0x0F is 10, giving 'A'; the low nibble 0xB gives 'B', so the
            // pair is "AB".
            out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
