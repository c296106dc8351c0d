/*
 * Type-level annotation carrying an optional nameUsing string, kept in class files but not
 * readable by reflection at run time.
 */
package com.dc.angry.base.apt.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface EngineApi {
    String nameUsing() default "";
}
