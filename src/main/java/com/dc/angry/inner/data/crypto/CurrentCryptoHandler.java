/*
 * Encrypts, decrypts and exchanges public keys for each connection, registered as the
 * ICryptoHandler under the ENCRYPTION key. A DcSecurity is kept for each connId and is created
 * lazily the first time any method uses that id. Each DcSecurity call fills an out-array or
 * returns a status string, where a non-empty or null status becomes a CryptException tagged with
 * the operation. release drops the instance, so later calls for that id start on a new one.
 */
package com.dc.angry.inner.data.crypto;

import android.util.SparseArray;

import com.dc.angry.api.interfaces.ICryptoHandler;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.ee.dcsecurity.DcSecurity;

@ServiceProvider(value = ICryptoHandler.class, extra = "ENCRYPTION")
public class CurrentCryptoHandler implements ICryptoHandler {
    /**
     * Keyed by connId, for example connId 3 maps to its own DcSecurity.
     */
    private final SparseArray<DcSecurity> securities;

    public CurrentCryptoHandler() {
        securities = new SparseArray<>();
    }

    @Override
    public byte[] encrypt(int connId, byte[] content) throws CryptException {
        // This is a one-slot out-parameter, read only after a successful status.
        byte[][] encryptContent = new byte[1][];
        // the security instance fills encryptContent[0] and returns an empty string on success
        String result = getSecurity(connId).encrypt(encryptContent, content);
        if (result == null || !result.isEmpty()) {
            throw new CryptException(CryptException.Reason.ENCRYPT, result);
        }
        return encryptContent[0];
    }

    @Override
    public byte[] decrypt(int connId, byte[] encrypted) throws CryptException {
        byte[][] decryptContent = new byte[1][];
        String result = getSecurity(connId).decrypt(decryptContent, encrypted);
        if (result == null || !result.isEmpty()) {
            throw new CryptException(CryptException.Reason.DECRYPT, result);
        }
        return decryptContent[0];
    }

    @Override
    public void setKey(int connId, String key) throws CryptException {
        // Stores the peer's public key in this connection's DcSecurity.
        String result = getSecurity(connId).putRemotePublicKey(key);
        if (result == null || !result.isEmpty()) {
            throw new CryptException(CryptException.Reason.SETKEY, result);
        }
    }

    @Override
    public String getKey(int connId) throws CryptException {
        String[] key = new String[1];
        // The connection's own public key is written into key[0].
        String result = getSecurity(connId).getSelfPublicKey(key);
        if (result == null || !result.isEmpty()) {
            throw new CryptException(CryptException.Reason.GETKEY, result);
        }
        return key[0];
    }

    /**
     * Creates and stores a DcSecurity on the first lookup of a connId. For example, after
     * release(3), the next getKey(3) gets a new instance.
     */
    private DcSecurity getSecurity(int connId) {
        if (securities.get(connId) == null) {
            securities.put(connId, new DcSecurity());
        }
        return securities.get(connId);
    }

    @Override
    public void release(int connId) {
        securities.remove(connId);
    }
}
