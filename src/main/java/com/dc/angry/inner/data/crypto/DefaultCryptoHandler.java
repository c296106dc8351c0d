package com.dc.angry.inner.data.crypto;

import com.dc.angry.api.interfaces.ICryptoHandler;
import com.dc.angry.base.apt.ano.ServiceProvider;

/**
 * Does no cryptography, under the NONE_HANDLE key: data passes through unchanged, setKey and
 * release ignore their arguments, and getKey ignores connId.
 */
@ServiceProvider(value = ICryptoHandler.class, extra = "NONE_HANDLE")
public class DefaultCryptoHandler implements ICryptoHandler {
    @Override
    public byte[] encrypt(int connId, byte[] content) {
        return content;
    }

    @Override
    public byte[] decrypt(int connId, byte[] encrypted) {
        return encrypted;
    }

    @Override
    public void release(int connId) {

    }

    @Override
    public void setKey(int connId, String key) {

    }

    @Override
    public String getKey(int connId) {
        // The same fixed string is returned for every connection.
        return "test";
    }
}
