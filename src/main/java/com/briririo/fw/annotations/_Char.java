/*
 * Marks a field or parameter as a signed 8-bit value, kept at run time. Its default bounds, -128
 * to 127, match the @IntRange.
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
@IntRange(from = -128L, to = 127L)
@Target({ElementType.FIELD,ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface _Char {
    // Typed int, so a bound outside -128 to 127 still compiles.
    int min() default -128;
    int max() default 127;
}
