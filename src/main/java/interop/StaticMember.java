package interop;

/**
 * Marks a static member of a Kotlin-style object written in Java.
 */
public @interface StaticMember {
}
