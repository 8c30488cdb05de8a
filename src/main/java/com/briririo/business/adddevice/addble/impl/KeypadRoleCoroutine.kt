/*
 * Waits 100 ms without blocking the caller's thread, then writes the keypad set-role command
 * through the shared BleConnectHelper; it must be called from a coroutine.
 */
package com.briririo.business.adddevice.addble.impl

import com.briririo.blemodule.connect.BleConnectHelper
import com.briririo.blemodule.data.BleCommandHelper
import com.vise.log.ViseLog
import kotlinx.coroutines.delay

suspend fun keypadRoleCoroutine() {
    delay(100)
    ViseLog.i("Start send business.keypad role command")
    val keyPadSetRoleCommand = BleCommandHelper.getKeyPadSetRoleCommand()
    BleConnectHelper.getInstance().write(keyPadSetRoleCommand)
}
