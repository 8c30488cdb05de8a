package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an element that is not null.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@r7.c_2
public @interface NonNull{
    r7.g_2 when() default r7.g_2.ALWAYS;

    class NonNullChecker implements r7.f_2<NonNull> {
        @Override
        public r7.g_2 a(
                NonNull nonNull, Object value) {
            // Only null yields NEVER; the annotation's when value is not read here.
            return value == null ? r7.g_2.NEVER : r7.g_2.ALWAYS;
        }
    }
}
