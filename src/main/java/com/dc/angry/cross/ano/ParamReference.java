/*
 * Marks a method parameter with a string value that stays readable through reflection at run time.
 */
package com.dc.angry.cross.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParamReference {

    String value();
}
