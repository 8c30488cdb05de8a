/*
 * Holds one speaker's address, model and room details, and reports whether another record differs
 * in any of them.
 */
package com.renrilin.advantage.sonos

import androidx.annotation.Keep

@Keep
data class Sonos(
    var udn : String,
    val hostAddress: String,
    val modelNumber : String,
    val modelName : String,
    val roomName : String ,
    val displayName : String,
    val friendlyName : String ,
    var playInScene : Boolean
    ) {

    /**
     * Compares all eight constructor properties, the same set the data class equals uses, so this
     * is true exactly when equals is false.
     */
    fun isDifferent(source: Sonos) : Boolean {
        return this.udn != source.udn ||
                this.hostAddress != source.hostAddress ||
                this.modelNumber != source.modelNumber ||
                this.modelName != source.modelName ||
                this.roomName != source.roomName ||
                this.displayName != source.displayName ||
                this.friendlyName != source.friendlyName ||
                this.playInScene != source.playInScene
    }
}
