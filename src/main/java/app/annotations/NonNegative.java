/*
 * Defines a runtime-retained type qualifier for numbers that are not negative, whose when element
 * sets how certain the claim is. The nested validator checks a constant: anything that is not a
 * Number gives NEVER, and a Number gives NEVER if it is below zero, ALWAYS otherwise.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.annotation.meta.TypeQualifier;
import javax.annotation.meta.TypeQualifierValidator;
import javax.annotation.meta.When;

/**
 * Marks a number that is not negative.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@TypeQualifier(applicableTo = Number.class)
public @interface NonNegative {
    When when() default When.ALWAYS;

    class NonNegativeChecker implements TypeQualifierValidator<NonNegative> {
        @Override
        public When forConstantValue(
                NonNegative nonNegative, Object value) {
            if (!(value instanceof Number)) {
                return When.NEVER;
            }

            Number num = (Number) value;
            boolean isNegative;

            // Long, Double and Float are compared in their own type; every other Number, such as
            // Integer or Short, goes through intValue(). For a Double, -0.0 is not less than 0, so
            // it counts as non-negative.
            if (num instanceof Long) {
                isNegative = num.longValue() < 0;
            } else if (num instanceof Double) {
                isNegative = num.doubleValue() < 0;
            } else if (num instanceof Float) {
                isNegative = num.floatValue() < 0;
            } else {
                isNegative = num.intValue() < 0;
            }

            return isNegative ? When.NEVER : When.ALWAYS;
        }
    }
}
