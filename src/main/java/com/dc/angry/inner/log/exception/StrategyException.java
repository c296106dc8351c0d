/*
 * Unchecked exception with a message that is also tagged as an IBusinessException.
 */
package com.dc.angry.inner.log.exception;

import com.dc.angry.base.ex.IBusinessException;

public class StrategyException extends RuntimeException implements IBusinessException {
    public StrategyException(String message) {
        super(message);
    }
}
