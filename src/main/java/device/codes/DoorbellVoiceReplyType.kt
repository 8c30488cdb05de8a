/*
 * Each reply kind carries its list number as a Byte in value, 1 to 4 in declaration order.
 */
package device.codes

/** The doorbell's automatic voice reply kinds, as its reply voice list numbers them. */
enum class DoorbellVoiceReplyType(val value: Byte) {
    DOORBELL_REPLY_VOICE_TYPE_NO_ANSWER(1),
    DOORBELL_REPLY_VOICE_TYPE_REJECT(2),
    DOORBELL_VOICE_REPLY_TYPE_FAMILY(3),
    DOORBELL_VOICE_REPLY_TYPE_STRANGER(4)
}
