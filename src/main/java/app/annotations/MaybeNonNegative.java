package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a number that may or may not be non-negative.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@NonNegative(when = r7.g_2.MAYBE)
@r7.e_2
public @interface MaybeNonNegative {
}
