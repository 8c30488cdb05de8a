/*
 * Forwards every AddQrCodeBusinessInterface call to the implementation given at construction,
 * using Kotlin's interface delegation.
 */
package com.briririo.business.adddevice.addqrcode.delegate

import com.briririo.business.adddevice.addqrcode.interf.AddQrCodeBusinessInterface

class AddQrCodeBusinessDelegate(addQrCodeBusinessInterface: AddQrCodeBusinessInterface) :
    AddQrCodeBusinessInterface by addQrCodeBusinessInterface
