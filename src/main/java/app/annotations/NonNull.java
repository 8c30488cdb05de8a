/*
 * Defines a runtime-retained type qualifier for elements that are not null, whose when element
 * sets the certainty; NullableHint reuses it with MAYBE. The nested validator reports NEVER for a
 * null constant and ALWAYS otherwise.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.annotation.meta.TypeQualifier;
import javax.annotation.meta.TypeQualifierValidator;
import javax.annotation.meta.When;

/**
 * Marks an element that is not null.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@TypeQualifier
public @interface NonNull{
    When when() default When.ALWAYS;

    class NonNullChecker implements TypeQualifierValidator<NonNull> {
        @Override
        public When forConstantValue(
                NonNull nonNull, Object value) {
            return value == null ? When.NEVER : When.ALWAYS;
        }
    }
}
