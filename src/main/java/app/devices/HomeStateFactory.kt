/*
 * Builds HomeState values for separate kinds of device update, each setting only the fields that
 * update carries and leaving the others null so they are absent when serialized.
 */
package app.devices

import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed

object HomeStateFactory {

/**
 * Stores the fan speed and mode as their enum constant names, and passes setPoint and temperature
 * through even when null.
 */
fun newFanAndMode(
    id: String,
    isOn: Boolean,
    fanMode: FanSpeed,
    mode: AirconMode,
    setPoint: Float?,
    temperature: Int?
) = HomeState(id, isOn, fanMode.name, mode.name, null, null, setPoint, temperature, null)

fun newBrightnessAndOnline(
    id: String,
    isOn: Boolean,
    brightness: Int,
    isOnline: Boolean?
) = HomeState(id, isOn, null, null, brightness, isOnline, null, null, null)

/**
 * Leaves on null, unlike newOnAndOpenPercent, so only the open percentage is reported.
 */
fun newOpenPercent(
    id: String,
    openPercent: Int
) = HomeState(id, null, null, null, null, null, null, null, openPercent)

fun newOnline(
    id: String,
    isOn: Boolean,
    isOnline: Boolean?
) = HomeState(id, isOn, null, null, null, isOnline, null, null, null)

fun newOnAndOpenPercent(
    id: String,
    isOn: Boolean,
    openPercent: Int
) =
    HomeState(id, isOn, null, null, null, null, null, null, openPercent)

fun newTargetTemperature(
    id: String,
    isOn: Boolean,
    targetTemperature: Float,
) = HomeState(id, isOn, null, null, null, null, targetTemperature, null, null)
}
