/*
 * Method annotation carrying one required class reference, kept in the class file but not readable
 * through runtime reflection.
 */
package app.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在方法上、指向某个类的注解
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface ClassTarget {
    Class<?> value();
}
