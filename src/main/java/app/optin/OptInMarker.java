/*
 * Marks Java and Kotlin declarations as opting in to the annotation types listed in markerClass.
 * Java and Kotlin targets are declared separately, so Kotlin also accepts properties, accessors,
 * files and type aliases, while both sides keep binary retention. It is deprecated, and the
 * replaceWith hint names the replacing annotation together with its import.
 */
package app.optin;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.Deprecated;
import kotlin.ReplaceWith;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

/**
 * 声明所使用的标记注解类
 */
@Target({
        // On the Java side only these five element kinds compile; fields and type uses are
        // rejected.
        ElementType.TYPE,        // 类型
        ElementType.METHOD,
        ElementType.PARAMETER,
        ElementType.CONSTRUCTOR,
        ElementType.LOCAL_VARIABLE
})
@Retention(RetentionPolicy.CLASS)
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = {
        AnnotationTarget.CLASS,
        AnnotationTarget.PROPERTY,
        AnnotationTarget.LOCAL_VARIABLE,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.CONSTRUCTOR,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER,
        AnnotationTarget.FILE,
        AnnotationTarget.TYPEALIAS
})
@Deprecated(message = "This annotation has been replaced by `@OptIn`", replaceWith = @ReplaceWith(expression = "OptIn", imports = "androidx.annotation.OptIn"))
public @interface OptInMarker {

    /**
     * 指定标记注解类 {@code annotation}
     */
    Class<? extends Annotation>[] markerClass();
}
