/*
 * Marks a field or parameter as an unsigned 16-bit value from 0 to 65535 (0xffff), kept at run
 * time.
 */
package com.briririo.fw.annotations;

import androidx.annotation.IntRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

//[0,0xffff]
@kotlin.annotation.Target(allowedTargets = { AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY })
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@IntRange(from = 0L, to = 65535L)
@Target({ElementType.FIELD,ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface _UnsignedShort {
    // Typed int rather than short because 65535 exceeds the short limit of 32767.
    int min() default 0;
    int max() default 65535;
}
