package com.dc.angry.api.aop.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker on a field; nothing reads it at runtime.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD})
public @interface BaseMonitor {
}
