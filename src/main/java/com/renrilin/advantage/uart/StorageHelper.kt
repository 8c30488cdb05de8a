/*
 * Works out the download directory from the Context passed to each call and keeps no state.
 */
package com.renrilin.advantage.uart

import android.content.Context
import java.io.File

object StorageHelper {
    /**
     * The app's own files directory, where downloaded files are kept.
     */
    fun getStorageDir(context: Context): File = context.filesDir
}
