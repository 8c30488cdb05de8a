/*
 * Reports the outcome of a connection attempt as a state code chosen from the companion constants,
 * an error code, session and channel ids, a message and a connection type.
 */
package com.briririo.p2p.tutk.connect

import java.io.Serializable

class ConnectResponseBean : Serializable {

    companion object : Serializable {
        const val CONNECTION_CONNECTED = 0

        const val CONNECTION_CONNECTING = 1

        const val CONNECTION_FAILED = 2

        const val CONNECTION_CONNECTING_WAIT_RESULT = 3

        const val CONNECTION_CONNECTED_DO_NOT_RETRY = 4

        const val CONNECTION_DISCONNECTING = 5

        const val CONNECT_FAIL_CODE = -2011
        /**
         * 0x000000000 is plain zero, the same value as CONNECTION_CONNECTED.
         */
        const val CONNECT_SUCCESS_CODE = 0x000000000
    }

    /**
     * Null until assigned, unlike every other field here, which starts with a non-null default.
     */
    var connectCode: Int? = null

    var errorCode: Int = 0

    //Session id
    var sessionId: Int = -1

    //Channel id
    var channelId: Int = -1

    //Connect result msg
    var connectMsg: String = ""

    //Connect type
    var connectType: String = ""
}
