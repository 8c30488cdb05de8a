package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Marks a string that matches the given regular expression.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@r7.c_2(applicableTo = String.class)
public @interface MatchesPattern {
    @ValidRegex String value();

    int flags() default 0;

    class MatchesPatternChecker implements r7.f_2<MatchesPattern> {
        @Override
        public r7.g_2 a(
                MatchesPattern matchesPattern,
                Object value) {
            String regex = matchesPattern.value();
            int flags = matchesPattern.flags();
            // Compiled on every call; flags take Pattern constants, 0 meaning none.
            Pattern pattern = Pattern.compile(regex, flags);
            Matcher matcher = pattern.matcher((String) value);

            // matches() needs the whole string to match, not just a part.
            return matcher.matches() ? r7.g_2.ALWAYS : r7.g_2.NEVER;
        }
    }
}
