package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Marks a string that is a valid regular expression.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@p7.o_2("RegEx")
@r7.e_2
public @interface ValidRegex {
    r7.g_2 when() default r7.g_2.ALWAYS;

    class ValidRegexChecker implements r7.f_2<ValidRegex> {

        @Override
        public r7.g_2 a(
                ValidRegex condition, Object value) {
            // Null and non-strings yield NEVER.
            if (!(value instanceof String)) {
                return r7.g_2.NEVER;
            }

            try {
                // Compiled without flags, so a pattern valid only under a flag such as COMMENTS is
                // judged by default syntax.
                Pattern.compile((String) value);
            } catch (PatternSyntaxException e) {
                return r7.g_2.NEVER;
            }

            return r7.g_2.ALWAYS;
        }
    }
}
