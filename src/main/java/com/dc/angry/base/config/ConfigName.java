/*
 * Marks a method parameter with a required config name, kept in class files but not readable by
 * reflection at run time.
 */
package com.dc.angry.base.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PARAMETER)
public @interface ConfigName {
    String value();
}
