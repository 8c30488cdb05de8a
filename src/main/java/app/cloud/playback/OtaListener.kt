/*
 * Callbacks for an OTA transfer: outgoing messages, progress, incoming data, completion and
 * errors.
 */
package app.cloud.playback

interface OtaListener {
    fun onOtaSendMessage(data:ByteArray)
    fun onOtaProgress(progress:Float,total:Float)
    fun onOtaDone()
    fun onOtaData(data:ByteArray)
    fun onOtaError(code:String?)

    companion object
}
