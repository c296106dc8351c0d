package com.dc.angry.api.aop.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runs the IInvokeHandler class named by useString around calls of the annotated service method.
 * RUNTIME, since the invocation handler reads it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Aop {
    // Fully qualified name of an IInvokeHandler class; a name with no such class is skipped, not
    // an error.
    String useString();

    String extra() default "";
}
