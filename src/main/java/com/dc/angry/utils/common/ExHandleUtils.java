package com.dc.angry.utils.common;

import com.dc.angry.base.arch.func.Func0;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常处理工具类
 */
public final class ExHandleUtils {

    private ExHandleUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Runs the call and returns its result; a NullPointerException anywhere in it gives null
     * instead. Other exceptions pass through.
     */
    public static <T> T xNullCall(Func0<T> func) {
        try {
            // A NullPointerException thrown deep inside the call also gives null. A null result
            // therefore cannot be told apart from a returned null.
            return func.call();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * The full stack trace of the throwable (with its causes) as text.
     */
    public static String exMsg(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // ex must not be null.
        ex.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
