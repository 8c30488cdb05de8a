/*
 * Hands out one shared Gson that writes null fields as JSON null. It is built on the first getGson
 * call inside a lock on the Gson class and reused afterward.
 */
package util.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHolder {

    private var gson: Gson? = null

    fun getGson(): Gson {
        if (gson == null) {
            synchronized(Gson::class.java) {
                if (gson == null) {
                    gson = GsonBuilder()
                        .serializeNulls()
                        .create()
                }
            }
        }
        return gson!!
    }
}
