/*
 * Hands out one lazily created Gson instance, kept in the public gson field and created on the
 * first gson() call.
 */
package com.briririo.api.lab.storage.gson

import com.google.gson.Gson

object GsonUtil {

    @JvmField
    var gson: Gson? = null
    fun gson(): Gson {
        if (gson == null) {
            synchronized(Gson::class.java) {
                if (gson == null) {
                    gson = Gson()
                }
            }
        }
        return gson!!
    }
}
