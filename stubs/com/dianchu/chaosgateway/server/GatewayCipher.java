// Part of the plain stand-in for the game's gateway server (see StandInGateway). It mirrors
// stubs/native/dcsec.c, the stand-in for libdcsec: Diffie-Hellman over the RFC 3526 2048-bit
// MODP prime with generator 2, public keys as 512 lower-case hex digits, key = SHA-256 of the
// shared secret (256 big-endian bytes), cipher = 16-byte random nonce || data XOR keystream with
// block i = SHA-256(key || nonce || i as 4 big-endian bytes).
package com.dianchu.chaosgateway.server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

final class GatewayCipher {
    static final BigInteger P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A0879"
                    + "8E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B"
                    + "0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA4836"
                    + "1C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804"
                    + "F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6"
                    + "955817183995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
    static final BigInteger G = BigInteger.valueOf(2);
    private static final int BYTES = 256;
    private static final int NONCE_BYTES = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final BigInteger priv;
    private final BigInteger pub;
    private volatile byte[] key;

    GatewayCipher() {
        byte[] b = new byte[32];
        RANDOM.nextBytes(b);
        priv = new BigInteger(1, b);
        pub = G.modPow(priv, P);
    }

    String publicKeyHex() {
        String hex = pub.toString(16);
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i < BYTES * 2; i++) sb.append('0');
        return sb.append(hex).toString();
    }

    /** Takes the client's public key (hex) and derives the shared key. */
    void acceptRemote(String hex) {
        BigInteger remote = new BigInteger(hex, 16);
        if (remote.compareTo(BigInteger.ONE) <= 0 || remote.compareTo(P.subtract(BigInteger.ONE)) >= 0) {
            throw new IllegalArgumentException("remote public key out of range");
        }
        byte[] secret = toFixedBytes(remote.modPow(priv, P));
        key = sha256(secret);
    }

    boolean hasKey() {
        return key != null;
    }

    byte[] encrypt(byte[] data) {
        byte[] out = new byte[NONCE_BYTES + data.length];
        byte[] nonce = new byte[NONCE_BYTES];
        RANDOM.nextBytes(nonce);
        System.arraycopy(nonce, 0, out, 0, NONCE_BYTES);
        xor(nonce, data, 0, out, NONCE_BYTES, data.length);
        return out;
    }

    byte[] decrypt(byte[] data) {
        if (data.length < NONCE_BYTES) throw new IllegalArgumentException("ciphertext too short");
        byte[] nonce = Arrays.copyOf(data, NONCE_BYTES);
        byte[] out = new byte[data.length - NONCE_BYTES];
        xor(nonce, data, NONCE_BYTES, out, 0, out.length);
        return out;
    }

    private void xor(byte[] nonce, byte[] in, int inOff, byte[] out, int outOff, int n) {
        byte[] k = key;
        if (k == null) throw new IllegalStateException("no shared key");
        for (int counter = 0, off = 0; off < n; counter++) {
            byte[] block = sha256(k, nonce, new byte[]{
                    (byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
            for (int i = 0; i < block.length && off < n; i++, off++) {
                out[outOff + off] = (byte) (in[inOff + off] ^ block[i]);
            }
        }
    }

    private static byte[] toFixedBytes(BigInteger v) {
        byte[] raw = v.toByteArray();
        byte[] out = new byte[BYTES];
        int copy = Math.min(raw.length, BYTES);
        System.arraycopy(raw, raw.length - copy, out, BYTES - copy, copy);
        return out;
    }

    private static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) md.update(p);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
