/*
 * Type annotation naming a generated class; when glideName is left unset it falls back to its
 * default, and it is absent at runtime.
 */
package app.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定生成的类名
 *
 * 默认名称为 GlideApp
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface GeneratedAppName {
    String glideName() default "GlideApp";
}
