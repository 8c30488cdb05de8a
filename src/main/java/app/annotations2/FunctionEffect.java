package app.annotations2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import org.jetbrains.annotations.NonNls;

/**
 * 描述方法或构造函数行为的注解
 *
 * 标注的元素：方法（METHOD）、构造函数（CONSTRUCTOR）<br/>
 * 保留策略：CLASS<br/>
 */
@Target(value = {ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface FunctionEffect {

    /**
     * 标识方法是否为纯函数
     *
     * @return 表示方法是否为纯函数的布尔值
     */
    boolean pure() default false;

    /**
     * 描述方法行为的文本
     *
     * @return 描述文本
     */
    @NonNls String value() default "";

    /**
     * 描述方法会修改的对象
     *
     * @return 被修改对象的描述
     */
    @NonNls String mutates() default "";

}
