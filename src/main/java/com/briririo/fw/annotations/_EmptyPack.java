/*
 * For an annotated field, BufferConverter writes value zero bytes whatever the field holds, and
 * skips as many when reading.
 */
package com.briririo.fw.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** [value] zero bytes of padding. */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface _EmptyPack {
    int value() default 0;
}
