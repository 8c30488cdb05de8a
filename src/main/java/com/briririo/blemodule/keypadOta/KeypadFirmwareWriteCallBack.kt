package com.briririo.blemodule.keypadOta

/** What OTAKeypadHandler hands its caller while it writes a firmware file to the keypad. */
interface KeypadFirmwareWriteCallBack {
    /** The image header, for the keypad's identify characteristic. */
    fun onOtaNotifySendMessage(msg: ByteArray?)

    /** One block of the image behind its index, for the keypad's block characteristic. */
    fun onOtaSendMessage(msg: ByteArray?)

    fun onOtaProgress(progress: Float, total: Float)

    fun onOtaDone()

    fun onOtaError(errorMsg: String?)
}
