package app.annotations2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注类型的注解
 *
 * 可应用于类型使用处，用于标记特定类型
 *
 * 标注元素：类型（TYPE_USE）
 * 保留策略：CLASS，运行时不可见
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface TypeFlag {
}
