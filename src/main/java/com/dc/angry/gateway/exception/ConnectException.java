/*
 * Unchecked business exception that carries an Integer code, set once by the constructor and read
 * back through getCode; the code may be null because it is boxed.
 */
package com.dc.angry.gateway.exception;

import com.dc.angry.base.ex.IBusinessException;

public class ConnectException extends RuntimeException implements IBusinessException {

    private Integer code;

    public Integer getCode() {
        return code;
    }

    public ConnectException(Integer code) {
        this.code = code;
    }
}
