/*
 * Defines a runtime-retained nickname for the Syntax qualifier with value "RegEx", applied to
 * MatchesPattern.value, for strings that must be valid regular expressions. The nested validator
 * compiles a constant with default flags: a non-String or a PatternSyntaxException gives NEVER,
 * and a successful compile gives ALWAYS.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.annotation.Syntax;
import javax.annotation.meta.TypeQualifierNickname;
import javax.annotation.meta.TypeQualifierValidator;
import javax.annotation.meta.When;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Marks a string that is a valid regular expression.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Syntax("RegEx")
@TypeQualifierNickname
public @interface ValidRegex {
    When when() default When.ALWAYS;

    class ValidRegexChecker implements TypeQualifierValidator<ValidRegex> {

        @Override
        public When forConstantValue(
                ValidRegex condition, Object value) {
            if (!(value instanceof String)) {
                return When.NEVER;
            }

            try {
                // Only compilation is tested and the Pattern is discarded; for example "[a-z"
                // throws and yields NEVER.
                Pattern.compile((String) value);
            } catch (PatternSyntaxException e) {
                return When.NEVER;
            }

            return When.ALWAYS;
        }
    }
}
