package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.annotation.meta.TypeQualifierNickname;
import javax.annotation.meta.When;

/**
 * Marks a number that may or may not be non-negative.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@NonNegative(when = When.MAYBE)
@TypeQualifierNickname
public @interface MaybeNonNegative {
}
