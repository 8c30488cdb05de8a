package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a request that needs the signed-in user's token. */
@Target(ElementType.METHOD)
public @interface Secured {
}
