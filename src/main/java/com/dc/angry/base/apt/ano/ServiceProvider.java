package com.dc.angry.base.apt.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers the annotated class as the implementation of value under extra. The generated
 * Provider$ classes carry the registration; nothing reads this at runtime.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface ServiceProvider {
    Class<?> value();

    // Tells apart implementations of one interface; empty is the default, as PushService uses.
    String extra() default "";
}
