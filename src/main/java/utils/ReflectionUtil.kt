/*
 * Calls a method by name through reflection, searching the target's class and then each
 * superclass.
 */
package utils

object ReflectionUtil {
    /** Calls the named method (public or inherited, any visibility) on target; null target does nothing. */
    fun callMethod(target: Any?, name: String, paramTypes: Array<out Class<*>>, params: Array<out Any?>): Any? {
        var type: Class<*>? = target?.javaClass
        while (type != null) {
            try {
                val method = type.getDeclaredMethod(name, *paramTypes)
                method.isAccessible = true
                return method.invoke(target, *params)
            } catch (e: NoSuchMethodException) {
                type = type.superclass
            }
        }
        // Also returned when no class declares the method, so a null result cannot tell the two
        // cases apart.
        return null
    }
}
