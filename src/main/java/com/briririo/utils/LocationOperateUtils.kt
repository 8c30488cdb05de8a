/*
 * Checks whether the GPS or network location provider is on, and opens the system location-source
 * settings screen.
 */
package com.briririo.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import kotlin.jvm.JvmStatic

class LocationOperateUtils {

    companion object {

        fun gotoOpenLocationServiceSetting(activity: Activity, requestCode: Int) {
            // The outcome returns to the activity's onActivityResult under requestCode.
            activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
        }

        @JvmStatic
        fun isLocationServiceEnable(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            //gps定位
            val isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            //网络定位
            val isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // Either provider being enabled is enough.
            return isGpsProvider || isNetWorkProvider
        }
    }

}
