/*
 * A stateless singleton. send wraps text frames in a permission-protected broadcast for the
 * companion service app, and receive hands incoming frames to HandlerAircon.
 */
package com.renrilin.advantage.uart

import android.content.Context
import android.content.Intent
import com.renrilin.advantage.libraryairconlightjson.SecureCommsActions

/**
 * The CAN link to the control boards through the companion service app: frames go out as a
 * CAN_TO_CB broadcast.
 */
class CanBus private constructor() {

    /** Sends one or more frames (hex text, as the builders make them) to the control boards. */
    fun send(context: Context, message: String?) {
        // Null or empty text sends nothing.
        if (message.isNullOrEmpty()) return
        val intent = Intent(SecureCommsActions.CAN_TO_CB)
        // The frames travel in an extra whose key is the action name itself.
        intent.putExtra(SecureCommsActions.CAN_TO_CB, message)
        // Only receivers holding this permission get the broadcast. Packages containing anywair
        // use the OEM permission.
        val permission = if (context.packageName.contains("anywair")) SecureCommsActions.SECURE_COMMS_OEM_ACTION
        else SecureCommsActions.SECURE_COMMS_ACTION
        context.sendBroadcast(intent, permission)
    }

    /** A frame from the control boards (rawCan), for the aircon handler. */
    fun receive(context: Context, message: String) {
        HandlerAircon.getInstance(context).handleCanMessage(message)
    }

    companion object {
        /**
         * Java sees the companion getter as instance(), and getInstance returns the same object.
         */
        @get:JvmName("instance")
        val instance = CanBus()

        @JvmStatic
        fun getInstance(): CanBus = instance
    }
}
