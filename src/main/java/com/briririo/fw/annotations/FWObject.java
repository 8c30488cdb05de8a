/*
 * Marks a field or parameter, for Java and Kotlin targets, with a tag kept at run time so
 * reflective readers can find it. It carries no values.
 */
package com.briririo.fw.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@kotlin.annotation.Target(allowedTargets = { AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY })
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)

@Target({ElementType.FIELD,ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface FWObject {

}
