/*
 * Compresses and decompresses byte arrays and is declared under the service path "net". Failures
 * surface as the checked CompressException, which wraps a cause or carries a message.
 */
package com.dc.angry.api.interfaces;

import com.dc.angry.base.apt.ano.ServiceDefine;

@ServiceDefine(path = "net")
public interface ICompressHandler {
    byte[] compress(byte[] data) throws CompressException;

    byte[] decompress(byte[] data) throws CompressException;

    class CompressException extends Exception{

        public CompressException(Throwable throwable){
            super(throwable);
        }

        public CompressException(String info){
            super(info);
        }

    }
}
