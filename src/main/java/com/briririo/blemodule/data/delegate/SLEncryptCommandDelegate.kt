/*
 * Forwards every SLEncryptCommandInterface call to an AegisCommandEncryptor, so the constructor
 * accepts only that encryptor type, not any implementation.
 */
package com.briririo.blemodule.data.delegate

import ble.command.AegisCommandEncryptor
import com.briririo.blemodule.data.interf.SLEncryptCommandInterface

class SLEncryptCommandDelegate(sLEncryptCommandInterface: AegisCommandEncryptor) : SLEncryptCommandInterface by sLEncryptCommandInterface
