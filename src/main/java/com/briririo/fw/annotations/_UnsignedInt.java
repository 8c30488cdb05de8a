/*
 * Marks a field or parameter as an unsigned 32-bit value from 0 to 4294967295 (0xffffffff), kept
 * at run time.
 */
package com.briririo.fw.annotations;

import androidx.annotation.IntRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

//[0,0xffffffff]
@kotlin.annotation.Target(allowedTargets = { AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY })
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@IntRange(from = 0L, to = 4294967295L)
@Target({ElementType.FIELD,ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface _UnsignedInt {
    int min() default 0;
    // max is long because 4294967295 exceeds the int limit of 2147483647; min stays int, since 0
    // fits.
    long max() default 4294967295L;
}
