package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import javax.annotation.meta.TypeQualifierNickname;
import javax.annotation.meta.When;

/**
 * Marks an element that may be null.
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@NonNull(when = When.MAYBE)
@TypeQualifierNickname
public @interface NullableHint {
}
