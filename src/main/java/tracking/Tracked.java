package tracking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a request the app tracks (event and setting calls). */
@Target(ElementType.METHOD)
public @interface Tracked {
}
