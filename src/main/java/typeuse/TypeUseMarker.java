/*
 * Middle qualifier: a subtype of NullableTypeParameter and the direct supertype of
 * LowerBoundedTypeParameter, with no default location of its own.
 */
package typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.SubtypeOf;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE,
        ElementType.TYPE_PARAMETER})
@SubtypeOf(NullableTypeParameter.class)
public @interface TypeUseMarker {
}
