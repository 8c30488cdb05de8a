/*
 * Marks a field or parameter as a signed 32-bit value, readable at run time, with optional min and
 * max bounds.
 */
package com.briririo.fw.annotations;

import androidx.annotation.IntRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@kotlin.annotation.Target(allowedTargets = { AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY })
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@IntRange(from = -2147483648L, to = 2147483647L)
@Target({ElementType.FIELD,ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface _Int {
    // The defaults are Integer.MIN_VALUE and Integer.MAX_VALUE, so with no arguments the
    // annotation allows every int.
    int min() default -2147483648;
    int max() default 2147483647;
}
