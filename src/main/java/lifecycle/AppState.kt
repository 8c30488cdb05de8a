/*
 * Holds only the two constants, with AWAKE first in ordinal order.
 */
package lifecycle

/**
 * Whether the app is in the foreground (AWAKE) or in the background (ASLEEP).
 */
enum class AppState {
    AWAKE,
    ASLEEP
}
