package app.annotations2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 长整型范围的注解
 *
 * 注解类型: TYPE_USE<br/>
 * 保留策略：CLASS<br/>
 * 文档化：可生Doc<br/>
 */
@Target(ElementType.TYPE_USE)
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface LongRange {

    /**
     * 指定长整型范围的最小值
     *
     * @return 长整型最小值
     */
    long from();

    /**
     * 定义长整型范围的最大值
     *
     * @return 长整型最大值
     */
    long to();

}
