package encryption

/** Marks a request whose parameters carry encrypted values. */
@Target(AnnotationTarget.FUNCTION)
annotation class Encrypt
