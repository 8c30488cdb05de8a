/*
 * BufferConverter reads value bytes for such a field. With 0 it uses the length of a byte array
 * already in the field, or else the rest of the buffer.
 */
package com.briririo.fw.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A C string field of [value] bytes (0 = the text's own length). */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface _String {
    int value() default 0;
}
