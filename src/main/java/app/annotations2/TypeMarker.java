package app.annotations2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记类型使用处的注解
 *
 * 标注的元素：类型（TYPE_USE）<br/>
 * 保留策略：CLASS，只存在于.class文件中<br/>
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface TypeMarker {}
