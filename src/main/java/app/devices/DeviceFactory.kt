/*
 * Builds Device values with the type string fixed for each kind, so callers supply only the id,
 * the name and any fields specific to that kind; fields a builder does not set stay null.
 */
package app.devices

import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed

object DeviceFactory {

// Create an air conditioner with the given fan speeds and modes.
fun createAirConditioner(
    id: String,
    name: String,
    availableFanSpeeds: List<FanSpeed>,
    availableModes: List<AirconMode>
) = Device(
    id = id,
    name = name,
    type = "AC_UNIT",
    availableFanSpeeds = availableFanSpeeds,
    availableModes = availableModes
)

// Create a simple light device
fun createLight(id: String, name: String) = Device(
    id = id,
    name = name,
    type = "LIGHT"
)

/**
 * Takes the same fields as createLight and differs only in its type string.
 */
fun createLightDimmer(id: String, name: String) = Device(
    id = id,
    name = name,
    type = "LIGHT_DIM"
)

// Create a scene
fun createScene(id: String, name: String) = Device(
    id = id,
    name = name,
    type = "SCENE"
)

fun createThermostat(id: String, name: String) = Device(
    id = id,
    name = name,
    type="THERMOSTAT"
)

/**
 * Takes the same fields as createThermostat and differs only in its type string.
 */
fun createThermostatVav(id: String, name: String) = Device(
    id = id,
    name = name,
    type="THERMOSTAT_VAV"
)

/**
 * The pin passes through unchanged, so a null pin gives a garage device with no pin.
 */
fun createGarage(id: String, name: String, pin: String?) = Device(
    id = id,
    name = name,
    type="GARAGE",
    pin = pin
)

fun createBlind(id: String, name: String) = Device(
    id = id,
    name = name,
    type = "BLIND",
)
}
