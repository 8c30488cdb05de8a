/*
 * Type annotation holding a required class array; runtime retention lets code read the listed
 * classes through reflection.
 */
package app.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模块列表, 运行时可读取的 Class 数组
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleList {
    Class<?>[] value();
}
