/*
 * Unchecked business exception that carries an Integer code, set once by the constructor and read
 * back through getCode; a null code is accepted.
 */
package com.dc.angry.gateway.exception;

import com.dc.angry.base.ex.IBusinessException;

public class RouterException extends RuntimeException implements IBusinessException {
    private Integer code;

    public Integer getCode() {
        return code;
    }

    public RouterException(Integer code) {
        this.code = code;
    }
}
