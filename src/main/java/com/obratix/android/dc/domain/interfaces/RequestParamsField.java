/*
 * Runtime-visible field marker with an enabled flag, default true; every DataUpModel field except
 * id carries it.
 */
package com.obratix.android.dc.domain.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestParamsField {
    boolean enabled() default true;
}
