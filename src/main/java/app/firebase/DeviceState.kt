/*
 * Connection state with exactly two singleton values: Disconnected and Connected.
 */
package app.firebase

sealed class DeviceState {
    object Disconnected : DeviceState()
    object Connected : DeviceState()
}
