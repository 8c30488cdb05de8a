package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an element that may be null.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@NonNull(when = r7.g_2.MAYBE)
@r7.e_2
public @interface NullableHint {
}
