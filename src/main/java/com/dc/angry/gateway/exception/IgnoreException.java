/*
 * Unchecked business exception with no message, code or state of its own.
 */
package com.dc.angry.gateway.exception;

import com.dc.angry.base.ex.IBusinessException;

public class IgnoreException extends RuntimeException implements IBusinessException {
}
