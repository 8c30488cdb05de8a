/*
 * Wires the app's message paths when it is constructed. Broadcasts from the companion service app
 * go to a ServiceCommandReceiver. In-app JSON requests posted through LocalBroadcastManager are
 * run on the shared executor by handleRequest, which routes each one to HandlerAircon or
 * HandlerLights. Only when the AA service is installed does it also record the IP, hook the minute
 * and day ticks from SystemListener, and ask the boards for their aircon and light state over CAN
 * and the UART.
 */
package com.renrilin.advantage.uart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.IntentActions
import com.renrilin.advantage.ServiceCommandReceiver
import com.renrilin.advantage.libraryairconlightjson.BroadcastActions
import com.renrilin.advantage.libraryairconlightjson.SecureCommsActions
import com.renrilin.advantage.systemlistener.SystemListener
import timber.log.Timber
import java.util.concurrent.ExecutorService

/**
 * Starts the wall tablet's engine: the companion service app's messages go to
 * ServiceCommandReceiver, the app's own JSON requests (sendJsonMessageRequest, only sent on the
 * tablet) to the handlers that turn them into CAN frames. On the tablet, each minute the timers,
 * schedules, sunset, quiet night, MyAuto and climate control run, and at start the tablet's IP is kept and the boards are
 * asked for their state.
 */
class UartHandler(
    private val context: Context,
    private val executor: ExecutorService,
    private val handlerAircon: HandlerAircon,
    systemListener: SystemListener,
    hardwareDetector: HardwareDetector,
    dataPersister: DataPersister,
    uartCommandSender: UartCommandSender
) {
    init {
        val oem = AppUtils.isAnywair()
        val filter = IntentFilter(
            if (oem) IntentActions.instance.messageFromCbSecureFujitsuAction else IntentActions.instance.messageFromCbSecureAction
        )
        // The sender must hold this permission for its broadcasts to be delivered here; the action
        // and the permission follow the same anywair check.
        val permission = if (oem) SecureCommsActions.SECURE_COMMS_OEM_ACTION else SecureCommsActions.SECURE_COMMS_ACTION
        val receiver = ServiceCommandReceiver(executor, CanBus.instance, dataPersister)
        // From API 33, a receiver for other apps' broadcasts must be registered with an export
        // flag, and RECEIVER_EXPORTED lets the companion app's broadcasts in.
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, permission, null, Context.RECEIVER_EXPORTED)
        else context.registerReceiver(receiver, filter, permission, null)

        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                // Intents without a messageRequest are ignored; missing params become an empty
                // string, and sanitising defaults to off.
                val request = intent.getStringExtra("messageRequest") ?: return
                val params = intent.getStringExtra("messageParams") ?: ""
                val sanitise = intent.getBooleanExtra("doSanitising", false)
                // The request is handed to the executor so the receiver returns at once.
                executor.execute { handleRequest(request, params, sanitise) }
            }
        }, IntentFilter(BroadcastActions.SEND_JSON_MESSAGE_REQUEST))
        if (hardwareDetector.isAaServiceInstalled()) {
            executor.execute { handlerAircon.processTspIp(AppUtils.getIpAddress(true)) }
            // skip(1) drops the first value the subject gives, so everyMinute runs from the second
            // tick on.
            systemListener.minuteToggleSubject.skip(1).subscribe { executor.execute { everyMinute() } }
            systemListener.dayToggleSubject.subscribe {
                executor.execute {
                    // Every day tick recomputes the sunset time from the stored data while
                    // DataRepository's lock is held.
                    synchronized(DataRepository::class.java) { handlerAircon.updateSunsetTime(DataRepository.getMasterData(context)) }
                }
            }

            // The opening requests go out in this order: aircons over CAN, the RF request over the
            // UART, then lights over CAN and the UART.
            CanBus.instance.send(context, handlerAircon.buildCanAirconRequest())
            uartCommandSender.sendCommand(handlerAircon.buildRfRequest())
            CanBus.instance.send(context, HandlerLights.instance.buildLightsMessage(context))
            uartCommandSender.sendCommand(HandlerLights.instance.buildLightsRequest())
        }
    }

    /** One JSON request ("setAircon", params "json=...") → the stored state and the CAN frames. */
    fun handleRequest(request: String, params: String, sanitise: Boolean) {
        // Only a leading "json=" is stripped, so "json={...}" becomes "{...}" and any other params
        // pass unchanged.
        val json = params.removePrefix("json=")
        try {
            // setFcmToken reads the raw params, not the json: "a=1&b=2" becomes {a=1, b=2}. A pair
            // with no '=' maps its text to itself, and a repeated key keeps its last value.
            // Unknown requests are only logged.
            when (request) {
                "setAircon" -> handlerAircon.processAirconMessageFromJSON(json, sanitise)
                "setMySystem", "setSystemData" -> handlerAircon.processSystemMessageFromJSON(json, sanitise)
                "setAirconSnapShot" -> handlerAircon.processSnapshotMessageFromJSON(json, sanitise)
                "setZoneGroup" -> handlerAircon.processDataZoneGroupMessageFromJSON(json)
                "setZoneSensor" -> handlerAircon.processSingleAirconMessageFromJSON(json)
                "setActivation" -> handlerAircon.sendJz23(context, json)
                "setRFPairing" -> handlerAircon.sendJz55Device(context, json)
                "setRFCalibration" -> handlerAircon.sendJz57(context, json)
                "setLight" -> HandlerLights.instance.setLights(context, json)
                "setThing" -> HandlerLights.instance.setThings(context, json)
                "runLightScene" -> HandlerLights.instance.runScene(context, json, handlerAircon)
                "setFcmToken" -> handlerAircon.updateFcmToken(
                    params.split('&').map { it.substringBefore('=') to it.substringAfter('=') }.toMap()
                )
                else -> Timber.d("Request %s is not handled on the tablet", request)
            }
        } catch (e: UartException) {
            // A UartException is logged and dropped so the executor goes on; other exceptions are
            // not caught here.
            Timber.w(e, "Request %s refused", request)
        }
    }

    private fun everyMinute() {
        handlerAircon.checkTimer(context)
        handlerAircon.checkExpiredAircons(context)
        handlerAircon.checkSnapshotSchedules(context)
        handlerAircon.checkSceneSchedules(context)
        handlerAircon.checkSunsetSchedule(context)
        handlerAircon.startScheduledLights(context)
        handlerAircon.handleQuietNightMode(context)
        handlerAircon.applyMyAutoMode(context)
        // Only applyClimateControl's UartException is caught here; one from an earlier step ends
        // this run before the steps after it.
        try {
            handlerAircon.applyClimateControl(context)
        } catch (e: UartException) {
            Timber.w(e, "Climate control")
        }
    }
}
