/*
 * Forwards every AddBleBusinessInterface call to the implementation passed to the constructor,
 * through Kotlin class delegation.
 */
package com.briririo.business.adddevice.addble.delegate

import com.briririo.business.adddevice.addble.interf.AddBleBusinessInterface

class AddBleBusinessDelegate(aegisBusinessInterface: AddBleBusinessInterface) :
    AddBleBusinessInterface by aegisBusinessInterface
