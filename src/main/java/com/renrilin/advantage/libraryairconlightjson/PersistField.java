/*
 * Marks fields with two flags, saveThis and export, both true unless set; runtime retention lets
 * code read them by reflection.
 */
package com.renrilin.advantage.libraryairconlightjson;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PersistField {


    boolean saveThis() default true;

    boolean export() default true;
}
