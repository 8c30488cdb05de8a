// Stand-in for an androidx.annotation.LongRange, which no androidx.annotation release holds: the
// range of a long value, kept in the class file like androidx's IntRange.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface LongRange {
    long from() default Long.MIN_VALUE;

    long to() default Long.MAX_VALUE;
}
