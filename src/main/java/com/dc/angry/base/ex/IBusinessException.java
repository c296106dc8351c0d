package com.dc.angry.base.ex;

/**
 * Marks an exception raised by business logic. Code and info are optional, so both default to
 * null.
 */
public interface IBusinessException {
    /**
     * Null means no code, so callers must check before unboxing.
     */
    default Integer getCode() {
        return null;
    }

    default String getInfo() {
        return null;
    }
}
