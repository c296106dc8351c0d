/*
 * Encrypts and decrypts byte arrays under keys chosen by an int, whose string value is set, read
 * and released through that same int. Failures raise CryptException, whose message ends with the
 * failing operation's Reason name.
 */
package com.dc.angry.api.interfaces;

import com.dc.angry.base.apt.ano.ServiceDefine;

@ServiceDefine(path = "net")
public interface ICryptoHandler {
    byte[] encrypt(int key, byte[] data) throws CryptException;

    byte[] decrypt(int key, byte[] data) throws CryptException;

    void release(int key);

    void setKey(int key, String value) throws CryptException;

    String getKey(int key) throws CryptException;

    class CryptException extends Exception{

        public CryptException(Reason reason, String info){
            super(info + "\n\treason is:" + reason.name());
        }

        public enum Reason{
            ENCRYPT, DECRYPT, SETKEY, GETKEY,
        }
    }
}
