/*
 * Runtime-visible field marker with an integer priority, default 1; DataParamsModel tags its
 * fields with 2.
 */
package com.obratix.android.dc.domain.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NeedField {
    int priority() default 1;
}
