/*
 * Holds the camera password that the nested SDK authentication callbacks share, for subclasses
 * that run talk-back.
 */
package com.briririo.p2p.tutk.audio

/**
 * Shared state of the talk-back controllers: the camera's password, which the AV server's
 * authentication callbacks stand behind. The callbacks are handed to the SDK's avServStartEx.
 */
open class BaseAudioController {
    /**
     * Null until set; being inner, each callback class can reach this instance's value.
     */
    var epDevicePw: String? = null

    inner class AvPasswordAuthFnImplement
    inner class AvTokenAuthFnImplement
    inner class AvTokenRequestFnImplement
    inner class AvTokenDeleteFnImplement
    inner class AvIdentityArrayRequestFnImplement
    inner class AvAbilityRequestFnImplement
    inner class AvChangePasswordRequestFnImplement
}
