/*
 * Marks a method whose engine-facing return type is computed from the call's arguments rather than
 * taken from its signature.
 */
package com.dc.angry.cross.ano;

import com.dc.angry.base.global.ExternalApiMapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ReturnReference {
    String value();

    class Helper {

        /**
         * The literal "{export=$1}" maps the first argument through ExternalApiMapper; any other
         * value is a format pattern filled from the arguments, so "pkg.%s" with "Foo" loads
         * pkg.Foo.
         */
        public static Class<?> resolveClass(ReturnReference returnReference, Object[] params) throws ClassNotFoundException {
            if ("{export=$1}".equals(returnReference.value())) {
                return ExternalApiMapper.get((String) params[0]);
            } else {
                return Class.forName(String.format(returnReference.value(), params));
            }
        }
    }
}
