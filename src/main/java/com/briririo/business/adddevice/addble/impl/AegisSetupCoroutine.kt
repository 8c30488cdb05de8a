/*
 * Writes two BLE commands over the shared connection: the aegis set-role command after 100 ms,
 * then the reset-status check 200 ms later, about 300 ms in all; it suspends rather than blocking,
 * so it must run inside a coroutine.
 */
package com.briririo.business.adddevice.addble.impl

import com.briririo.blemodule.connect.BleConnectHelper
import com.briririo.blemodule.data.BleCommandHelper
import com.vise.log.ViseLog
import kotlinx.coroutines.delay

suspend fun aegisSetupCoroutine() {
    delay(100)
    ViseLog.i("Start send aegis role command")
    val aegisSetRoleCommand = BleCommandHelper.getAegisSetRoleCommand()
    BleConnectHelper.getInstance().write(aegisSetRoleCommand)

    delay(200)
    ViseLog.i("Start check aegis reset status command")
    val aegisCheckResetStatusCommand = BleCommandHelper.getAegisCheckResetStatusCommand()
    BleConnectHelper.getInstance().write(aegisCheckResetStatusCommand)
}
