/*
 * Carries a single nullable rnd string, which stays null unless set.
 */
package com.briririo.smarthome.data

class RemoteRandomModel(
        var rnd:String? = null
)
