/*
 * Serializable pair holding subCMD and msgId, both as mutable Strings.
 */
package com.briririo.smarthome.data

import java.io.Serializable

data class KeypadMoveDownward(
    var subCMD: String,
    var msgId: String
) : Serializable
