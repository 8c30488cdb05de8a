/*
 * Four constants, in the order create, resume, pause and destroy.
 */
package lifecycle

/**
 * The lifecycle callbacks AppLifeCycle passes on.
 */
enum class LifecycleEvent {
    ON_CREATE,
    ON_RESUME,
    ON_PAUSE,
    ON_DESTROY
}
