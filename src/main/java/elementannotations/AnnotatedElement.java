/*
 * Memberless marker for types, fields, methods and constructors, with the default class-file
 * retention.
 */
package elementannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import annotations.ApiStatus;

@Target({ElementType.TYPE,
        ElementType.FIELD,
        ElementType.METHOD,
        ElementType.CONSTRUCTOR})
@ApiStatus
public @interface AnnotatedElement {
}
