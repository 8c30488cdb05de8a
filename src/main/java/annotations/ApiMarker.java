/*
 * Declares a class-retained annotation for types and packages; through @TypeQualifierDefault, type
 * qualifiers placed on it become defaults for the methods and parameters inside the annotated
 * element.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.meta.TypeQualifierDefault;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.PACKAGE})
@TypeQualifierDefault({ElementType.METHOD, ElementType.PARAMETER})
@ApiStatus
public @interface ApiMarker {

}
