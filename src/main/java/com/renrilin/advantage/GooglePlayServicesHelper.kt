/*
 * Reports whether Google Play services is usable for the given activity, returning true only when
 * the availability check gives SUCCESS. On failure it either shows the library's resolution dialog
 * or logs that the device is unsupported.
 */
package com.renrilin.advantage

import android.app.Activity
import android.app.Dialog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import timber.log.Timber

object GooglePlayServicesHelper {

    private val TAG = GooglePlayServicesHelper::class.java.simpleName
    /**
     * Request code handed to the error dialog, so that a result from the resolution flow comes
     * back to the activity under this code.
     */
    private const val PLAY_SERVICES_REQUEST_CODE = 9000

    fun checkPlayServices(activity: Activity?): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        // A null activity throws here before any check runs, despite the nullable parameter.
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(activity!!)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                val alertDialog: Dialog? = apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_REQUEST_CODE)
                alertDialog!!.show()

            } else {
                Timber.w(TAG, "This device is not supported.")
            }

            // Both failure branches report false, whether or not a dialog was shown.
            return false
        }

        return true
    }
}
