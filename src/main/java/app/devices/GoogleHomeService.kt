/*
 * Turns the system's master data into a Google Home device list and a matching state list, and
 * sends both through a device repository while the integration is active. The init block combines
 * the login flag with the remote ID auth state. Any state other than LoggedOut subscribes to
 * master data, and LoggedOut clears every subscription. Each master data update goes through
 * buildDevicesAndStates, and the results are pushed into two subjects. After a two second delay,
 * each list is sent with setDevices or setStates. A state reply that reports missing devices flips
 * a flag, which sends the last device list again.
 */
package app.devices

import androidx.annotation.VisibleForTesting
import app.di2.TabletFeatures
import app.di2.subscribeObservableIo
import app.di2.subscribeSingleIo
import app.firebase.AuthState
import app.firebase.RemoteIdService
import com.renrilin.advantage.LoginStateMonitor
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.data.ZoneData
import com.renrilin.advantage.libraryairconlightjson.AirconMode
import com.renrilin.advantage.libraryairconlightjson.FanSpeed
import com.renrilin.advantage.libraryairconlightjson.OnOffState
import com.renrilin.advantage.libraryairconlightjson.OpenCloseState
import com.renrilin.advantage.libraryairconlightjson.ToggleState
import com.renrilin.advantage.systemlistener.SystemListener
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import timber.log.Timber

/**
 * googleHomeComms and systemListener are kept for the streams that run after enabling. appFeature,
 * fireRemoteId and sharedPreferenceListener are only read in init.
 */
class GoogleHomeService(
    private val googleHomeComms: DeviceRepository,
    appFeature: TabletFeatures,
    private val systemListener: SystemListener,
    fireRemoteId: RemoteIdService,
    sharedPreferenceListener: LoginStateMonitor
)
{
    /**
     * A PublishSubject does not replay, so a device list published while nothing is subscribed
     * never reaches setDevices.
     */
    private val deviceSubject: PublishSubject<List<Device>> = PublishSubject.create()

    /** Toggled when a state update reports missing devices, so the device list is published again */
    private val deviceFilterSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    /**
     * Carries the state list from each master data update; like deviceSubject, it keeps no earlier
     * value for late subscribers.
     */
    private val stateSubject: PublishSubject<List<HomeState>> = PublishSubject.create()

    /** Combined with the state subject before the states are published */
    private val stateFilterSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    /**
     * Holds the master data subscription, both combineLatest streams and every pending setDevices
     * or setStates call, so one clear() stops them all.
     */
    private val disposables = CompositeDisposable()

    /**
     * Masks the remote ID observable to be disabled if the user is not logged in
     */
    init {
        // Without the feature, nothing is subscribed, and the service never publishes anything.
        if (appFeature.hasGoogleHomeIntegration()) {
            //If the user is not logged in then we cannot start Google Home
            val userLogin = sharedPreferenceListener.loggedIn

            // hide() exposes the auth stream as a plain Observable, so nothing here can push into
            // the remote ID subject.
            val remoteIdEvents: Observable<AuthState> = fireRemoteId.stateSubject.hide()

            //Combine the user's logged-in state with the remote ID
            val pickRemoteId = { enabled: Boolean, fireRemoteIdData: AuthState ->
                if (!enabled) AuthState.LoggedOut else fireRemoteIdData
            }

            // combineLatest emits nothing until both the login flag and the auth stream have
            // emitted once; after that, a change in either one re-evaluates pickRemoteId.
            Observable.combineLatest(userLogin, remoteIdEvents, pickRemoteId)
            .subscribeObservableIo { it: AuthState ->
                //If the remote ID is disabled or the user logs off then disable Google Home
                if (it is AuthState.LoggedOut) {
                    Timber.i("Disabled")
                    // Clearing the composite ends the device and state streams and any pending
                    // set calls; it takes new ones when the user is enabled again.
                    disposables.clear()
                }
                else {
                    Timber.i("Enabled")
                    // This runs on every emission that is not LoggedOut, each time adding a new
                    // set of subscriptions to the composite.
                    subscribeToSubjects()
                }
            }
        }
        else {
            Timber.i("Not enabled")
        }
    }

    /**
     * Devices are pushed before states. Both go through the two second delay in
     * subscribeToSubjects, so the device list is sent ahead of the states built from the same
     * data.
     */
    private fun publishDevicesAndStates(masterData: MasterData) {
        Timber.i("workOutDevicesAndStates called")

        val warnings = ArrayList<String>()
        // The builder appends to warnings instead of logging, so the caller decides what to do
        // with skipped names.
        val (devices, deviceStates) = buildDevicesAndStates(warnings, masterData)

        deviceSubject.onNext(devices)
        stateSubject.onNext(deviceStates)

        for (warning in warnings) {
            Timber.i(warning)
        }
    }

    /**
     * The result always has vent, cool and heat, then dry and myauto when available. For example,
     * dry available and myAutoModeEnabled null gives [vent, cool, heat, dry].
     */
    private fun getSupportedModes(aircon: AirconData): List<AirconMode> {
        return listOf(AirconMode.vent, AirconMode.cool, AirconMode.heat)
            .run { if (aircon.isDryModeAvailable()) this + AirconMode.dry else this }
            .run { if (aircon.info.myAutoModeEnabled == true) this + AirconMode.myauto else this }
    }

    /**
     * At most one automatic speed is added, and autoAA takes precedence when both checks pass, so
     * the list has three or four entries.
     */
    private fun getSupportedFanSpeeds(aircon: AirconData): List<FanSpeed> {
        return listOf(FanSpeed.low, FanSpeed.medium, FanSpeed.high)
                .run {
                    // When the autoAA check passes, the plain auto check is never reached.
                    if (aircon.isAutoFanAvailableAAVersion())
                        this + FanSpeed.autoAA
                    else if (aircon.isAutoFanAvailable())
                        this + FanSpeed.auto
                    else
                        this
                }
    }

    /**
     * Called from init each time the combined auth state is not LoggedOut; everything it
     * subscribes to goes into disposables.
     */
    private fun subscribeToSubjects() {
        disposables.add(
            systemListener.masterDataSubject.subscribeObservableIo { masterData ->
                onMasterDataReceived(masterData)
            }
        )

        //Monitor changes in the device subject
        val pickDevices = { _: Boolean, list: List<Device> -> list }
        // The filter flag only acts as a trigger, and pickDevices discards its value. Flipping
        // deviceFilterSubject makes combineLatest re-emit the latest delayed device list without a
        // new master data update.
        disposables.add(
            Observable.combineLatest(deviceFilterSubject, deviceSubject.hide().delay(2, TimeUnit.SECONDS), pickDevices)
                .subscribeObservableIo { deviceConfig: List<Device> ->
                    onDeviceListUpdated(deviceConfig)
                }
        )


        //Monitor changes in the state subject
        val pickStates = { _: Boolean, list: List<HomeState> -> list }
        // Has the same shape as the device stream. stateFilterSubject starts at true, so the first
        // delayed state list passes straight through.
        disposables.add(
            Observable.combineLatest(stateFilterSubject, stateSubject.hide().delay(2, TimeUnit.SECONDS), pickStates)
                .subscribeObservableIo { homeStates: List<HomeState> ->
                    onStateListUpdated(homeStates)
                }
        )
    }

    private fun onMasterDataReceived(masterData: MasterData) {
        publishDevicesAndStates(masterData)
    }

    /**
     * Each emitted list starts its own setDevices call, and the call is added to disposables so
     * that logging out cancels it.
     */
    private fun onDeviceListUpdated(list: List<Device>) {
        Timber.i("deviceSubject triggered with $list")

        disposables.add(
            googleHomeComms.setDevices(Devices(devices = list))
                .subscribeSingleIo{ onDeviceUpdateResponse(it) }
        )
    }

    private fun onDeviceUpdateResponse(response: String) {
        Timber.i("Successfully updated device $response")
    }

    private fun onStateListUpdated(list: List<HomeState>) {
        Timber.i("stateSubject triggered with $list")

        // Every state reply goes to onStateUpdateResponse, which is where a missing devices reply
        // feeds back into the device stream.
        disposables.add(
            googleHomeComms.setStates(HomeStates(states = list))
                .subscribeSingleIo{ onStateUpdateResponse(it) }
        )
    }

    private fun onStateUpdateResponse(response: String) {
        Timber.i("Successfully updated state $response")
        // The reply text is matched as a plain substring.
        if (response.contains("missing devices")) {
            // Negates the current value, and falls back to true if there is none. Each flip makes
            // the device stream resend its latest list, for example true becomes false and the
            // list goes out again.
            deviceFilterSubject.onNext(!(deviceFilterSubject.value ?: true))
        }
    }

    /**
     * This is refactored and broken out purely to simplify testing
     */
    @Suppress("complexity")
    @VisibleForTesting
     fun buildDevicesAndStates(
        warnings: MutableList<String>,
        masterData: MasterData,
    ): Pair<List<Device>, List<HomeState>> {
        // Names are checked for duplicates against this list in build order: aircons, zones,
        // lights, things and scenes. The first entry with a given name is kept, and later ones
        // only add a warning.
        val devices = mutableListOf<Device>()
        val deviceStates = mutableListOf<HomeState>()

        // An aircon is only published when its key, info, fan, mode and name are all non-null;
        // otherwise it and its zones are skipped without a warning.
        masterData.aircons.forEach { (acId, aircon) ->
            acId?.let {
                // This is false when the aircon or its info is null, though either case stops the
                // aircon from being published below.
                val isOn = aircon?.info?.state == OnOffState.on
                aircon?.info?.let { info ->
                    info.fan?.let { fan ->
                        info.mode?.let { mode ->
                            val rawName: String? = info.name
                            rawName?.let { name: String ->
                                val publishedName = if (rawName == "AC") "Aircon" else name

                                //Names already used by devices catch duplicates
                                if (devices.map { it.name }.contains(publishedName)) {
                                    warnings.add("Aircon name \"$publishedName\" is a duplicate - cannot add")
                                } else {
                                    // A missing myZone counts as 0, which means the aircon's own
                                    // target temperature is used.
                                    val zone = info.myZone ?: 0
                                    var targetTemperature: Float? = null
                                    // The current temperature stays 0 when there is no zone. With
                                    // a zone it is rounded, for example 22.5 becomes 23, and it
                                    // becomes null if that zone or its reading is missing.
                                    var currentTemperature: Int? = 0
                                    if (zone > 0) {
                                        // Looks up the zone data under the key built from the
                                        // myZone number; an absent entry leaves both temperatures
                                        // null.
                                        val myZoneData = aircon.zones?.get(ZoneData.getZoneKey(zone))
                                        targetTemperature = myZoneData?.setTemp
                                        currentTemperature = myZoneData?.measuredTemp?.roundToInt()
                                    } else {
                                        // No zone, use the aircon
                                        targetTemperature = aircon.targetTemperature
                                    }

                                    // Both lists depend only on the aircon's capabilities, and
                                    // they are sent with the device and not with the state.
                                    val supportedFan = getSupportedFanSpeeds(aircon)
                                    val supportedModes : List<AirconMode> = getSupportedModes(aircon)

                                    devices.add(
                                        DeviceFactory.createAirConditioner(
                                            acId,
                                            publishedName,
                                            supportedFan,
                                            supportedModes
                                        )
                                    )

                                    deviceStates.add(
                                        HomeStateFactory.newFanAndMode(
                                            acId,
                                            isOn,
                                            fan,
                                            mode,
                                            targetTemperature,
                                            currentTemperature
                                        )
                                    )

                                    // Each zone is published with the ID aircon ID underscore zone
                                    // ID. For example, aircon "ac1" and zone "z2" give "ac1_z2". A
                                    // zone without a name or number is skipped silently.
                                    aircon.zones?.forEach { (zoneId, zone) ->
                                        zoneId?.let { zoneId ->
                                            val homeId = "${acId}_$zoneId"
                                            zone?.let {
                                                //Only include zones that have a name
                                                it.name?.let { name ->
                                                    if (devices.map { device -> device.name }.contains(name)) {
                                                        warnings.add("Zone name \"$name\" is a duplicate - cannot add")
                                                    }
                                                    else {
                                                        //and an index
                                                        it.number?.let { number ->
                                                            val followers : List<ZoneData> = aircon.zones?.values?.filterNotNull()
                                                                ?.filter { leader -> leader.number != null && leader.number == it.following } ?: emptyList()

                                                            // followers holds every zone whose number equals
                                                            // this zone's following value. If it is not empty,
                                                            // this zone follows another one and is left out. For
                                                            // example, a zone with following 1 is skipped when
                                                            // zone 1 exists. A null following never matches.
                                                            if (followers.isNotEmpty()) {
                                                                warnings.add("Zone name \"$name\" is a follower - cannot add")
                                                            }
                                                            else {
                                                                // Any zone state other than open is reported as off.
                                                                val on: Boolean = it.state == OpenCloseState.open

                                                                val type: Int? = it.type
                                                                // A positive type publishes a VAV thermostat with
                                                                // its set temperature. Null or non-positive types
                                                                // publish a thermostat with its open percentage. In
                                                                // each case the zone is skipped if that value is
                                                                // null.
                                                                if (type != null && type > 0) {
                                                                    it.setTemp?.let { zoneTemp ->
                                                                        devices.add(
                                                                            DeviceFactory.createThermostatVav(
                                                                                homeId,
                                                                                name
                                                                            )
                                                                        )
                                                                        deviceStates.add(
                                                                            HomeStateFactory.newTargetTemperature(
                                                                                homeId,
                                                                                on,
                                                                                zoneTemp
                                                                            )
                                                                        )
                                                                    }
                                                                } else {
                                                                    // Requires the zone's value; without it, neither the
                                                                    // device nor its state is added.
                                                                    it.value?.let { valuePercent ->
                                                                        devices.add(
                                                                            DeviceFactory.createThermostat(
                                                                                homeId,
                                                                                name
                                                                            )
                                                                        )
                                                                        deviceStates.add(
                                                                            HomeStateFactory.newOnAndOpenPercent(
                                                                                homeId,
                                                                                on,
                                                                                valuePercent
                                                                            )
                                                                        )
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Lights with a null ID, null light or null name are skipped without a warning.
        masterData.myLights.lights?.forEach { (id, light) ->
            if (id != null && light != null) {
                val name = light.name
                if (name != null) {
                    if (devices.map { it.name }.contains(name)) {
                        warnings.add("Light name \"$name\" is a duplicate - cannot add")
                        // Only skips this light; the forEach goes on with the next entry.
                        return@forEach
                    }
                    // Any state other than on is reported as off, and reachable is passed through
                    // as is, including null.
                    val lightState = light.state == ToggleState.on

                    //We use the reported online state for all publishing.
                    val reachable: Boolean? = light.reachable

                    //Handle switchable light
                    if ((light.type == 3) || (light.relay == true)) {
                        // A relay flag or type 3 makes a switch, even if the light would also
                        // match the dimmer case below.
                        devices.add(DeviceFactory.createLight(id, name))
                        deviceStates.add(HomeStateFactory.newOnline(id, lightState, reachable))
                    } else {
                        //Handle dimmable light
                        if (light.type == 2) {
                            // A dimmer needs a brightness value; a type 2 light without one, and
                            // lights of any other type, are dropped without a warning.
                            val brightness = light.value
                            if (brightness != null) {
                                devices.add(DeviceFactory.createLightDimmer(id, name))
                                deviceStates.add(HomeStateFactory.newBrightnessAndOnline(id, lightState, brightness, reachable))
                            }
                        }
                    }
                }
            }
        }

        // Publish all things if we can
        masterData.myThings.things?.forEach { (id, thing) ->
            if (id != null && thing != null) {
                val rawName = thing.name
                if (rawName != null) {
                    //Handle things with dip state 3 or 10 that are fully open or closed
                    thing.channelDipState?.let { channelDipState ->
                        thing.value?.let { value ->
                            if (devices.map { it.name }.contains(rawName)) {
                                warnings.add("Thing name \"$rawName\" is a duplicate - cannot add")
                            }
                            else {
                                // Only dip states 3 and 10 at exactly 0 or 100 become garage
                                // devices. A value such as 50, or any other dip state, is dropped
                                // without a warning.
                                if ((channelDipState == 3) || (channelDipState == 10)) {
                                    if ((value == 0) || (value == 100)) {
                                        // The PIN is included only when the system flag is exactly
                                        // true; otherwise the garage is created with a null PIN.
                                        val garageDoorPin: String? =
                                            if (masterData.system.garageDoorSecurityPinEnabled == true) masterData.system.garageDoorSecurityPin else null
                                        devices.add(DeviceFactory.createGarage(id, rawName, garageDoorPin))
                                        deviceStates.add(HomeStateFactory.newOpenPercent(id, value))
                                    }
                                }
                                Unit
                            }
                        }
                    }
                }
            }
        }

        // The map key is ignored and the scene's own id field is used as the device ID, so a scene
        // without an id is skipped.
        masterData.myScenes.scenes?.forEach { (_, scene) ->
            if (scene != null) {
                // Scenes add a device but no state, so the device list can be longer than the
                // state list.
                val sceneId = scene.id
                if (sceneId != null) {
                    val rawName = scene.name
                    if (rawName != null) {
                        if (devices.map { it.name }.contains(rawName)) {
                            warnings.add("Scene name \"$rawName\" is a duplicate - cannot add")
                        }
                        else {
                            devices.add(DeviceFactory.createScene(sceneId, rawName))
                            //Scenes do not have state
                        }
                    }
                }
            }
        }

        // toList copies the working lists, so callers get lists that later builds cannot change.
        return Pair(devices.toList(), deviceStates.toList())
    }

}
