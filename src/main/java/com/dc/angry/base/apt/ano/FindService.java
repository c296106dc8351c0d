package com.dc.angry.base.apt.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that the dispatcher fills with the service of the field's type and this extra.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD})
public @interface FindService {
    // Must equal the extra the wanted implementation was registered under; empty matches the
    // default.
    String extra() default "";
}
