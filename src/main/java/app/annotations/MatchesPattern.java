/*
 * Defines a runtime-retained type qualifier for strings that must fully match a regular
 * expression. The nested validator compiles the annotation's pattern with its flags on each call
 * and reports ALWAYS when the whole constant matches, NEVER otherwise.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.annotation.meta.TypeQualifier;
import javax.annotation.meta.TypeQualifierValidator;
import javax.annotation.meta.When;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Marks a string that matches the given regular expression.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@TypeQualifier(applicableTo = String.class)
public @interface MatchesPattern {
    @ValidRegex String value();

    /**
     * Bit mask passed straight to Pattern.compile, such as Pattern.CASE_INSENSITIVE; zero means no
     * flags.
     */
    int flags() default 0;

    class MatchesPatternChecker implements TypeQualifierValidator<MatchesPattern> {
        @Override
        public When forConstantValue(
                MatchesPattern matchesPattern,
                Object value) {
            String regex = matchesPattern.value();
            int flags = matchesPattern.flags();
            Pattern pattern = Pattern.compile(regex, flags);
            Matcher matcher = pattern.matcher((String) value);

            // matches() needs the entire string to match, so pattern "a+" gives NEVER for "baa"
            // but ALWAYS for "aaa".
            return matcher.matches() ? When.ALWAYS : When.NEVER;
        }
    }
}
