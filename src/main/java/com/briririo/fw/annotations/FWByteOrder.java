/*
 * BufferConverter gives little-endian only for the exact text "LITTLE_ENDIAN". Any other string,
 * even in lowercase, selects big-endian.
 */
package com.briririo.fw.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Byte order of a number field or parameter: "LITTLE_ENDIAN" (the default) or big-endian. */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface FWByteOrder {
    String order() default "LITTLE_ENDIAN";
}
