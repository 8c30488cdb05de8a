package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a number that is not negative.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@r7.c_2(applicableTo = Number.class)
public @interface NonNegative {
    r7.g_2 when() default r7.g_2.ALWAYS;

    class NonNegativeChecker implements r7.f_2<NonNegative> {
        @Override
        public r7.g_2 a(
                NonNegative nonNegative, Object value) {
            // Null and non-numbers yield NEVER.
            if (!(value instanceof Number)) {
                return r7.g_2.NEVER;
            }

            Number num = (Number) value;
            boolean isNegative;

            if (num instanceof Long) {
                isNegative = num.longValue() < 0;
            } else if (num instanceof Double) {
                // NaN is not below 0, so it passes.
                isNegative = num.doubleValue() < 0;
            } else if (num instanceof Float) {
                isNegative = num.floatValue() < 0;
            } else {
                // Other Numbers go through intValue, so a BigDecimal of -0.5 truncates to 0 and
                // passes.
                isNegative = num.intValue() < 0;
            }

            return isNegative ? r7.g_2.NEVER : r7.g_2.ALWAYS;
        }
    }
}
