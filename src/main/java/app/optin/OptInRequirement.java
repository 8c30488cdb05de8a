/*
 * Meta-annotation for annotation types only, setting how strictly uses of the marked annotation
 * are checked; level defaults to ERROR, with WARNING as the milder choice. It is deprecated, and
 * its replaceWith hint points to a replacing annotation.
 */
package app.optin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.Deprecated;
import kotlin.ReplaceWith;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.CLASS)
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.ANNOTATION_CLASS})
@Deprecated(message = "This annotation has been replaced by `@RequiresOptIn`", replaceWith = @ReplaceWith(expression = "RequiresOptIn", imports = "androidx.annotation.RequiresOptIn"))
public @interface OptInRequirement {
    /** The validation level, ERROR by default. */
    OptInLevel level() default OptInLevel.ERROR;

    /**
     * Validation levels.
     */
    enum OptInLevel {
        WARNING,

        ERROR,
    }
}
