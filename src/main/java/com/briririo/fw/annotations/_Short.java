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
@IntRange(from = -32768L, to = 32767L)
@Target({ElementType.FIELD,ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface _Short {
    // min and max are typed short, so any bound given must fit within -32768 to 32767, the same
    // span as the @IntRange above.
    short min() default -32768;
    short max() default 32767;
}
