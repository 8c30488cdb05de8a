package app.annotations2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记方法的注解
 *
 * 标注的元素：方法 (METHOD)<br/>
 * 保留策略：CLASS, 编译时进入 CLASS 文件，并在运行时不可见<br/>
 */
@Target (ElementType.METHOD)
@Retention (RetentionPolicy.CLASS)
@Documented
public @interface MethodMarker {}
