/*
 * Builds Firebase Analytics events. logEvent fills a Bundle with the description, a fixed app
 * version, the lowercased status code, ids from the current auth state, each non-null optional
 * attribute, a timestamp and the stored system count. It then names the event
 * category_devicetype_code. logRawEvent sends a caller-built Bundle with none of these additions.
 */
package app.firebase

import android.os.Bundle
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.StoredSystems
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

class AnalyticsReporter
    (private val firebaseAnalytics: FirebaseAnalytics, private val getTabletInfo: ConnectionMonitor,
     private val storedSystems: StoredSystems, private val fireRemoteId: RemoteIdService,
     private val sharedPreferencesStore: SharedPreferencesStore) {

    enum class EventCategory(val string: String) {
        Connection("connect"),
        RF("rf")
    }


    fun logEvent(
        category: EventCategory,
        errorCode: String,
        eventDescription: String,
        cbMid: String? = null,
        cbUid: String? = null,
        deviceId: String? = null,
        timeTakenMs: String? = null,
        cbFirmwareSw: String? = null,
        deviceFirmwareSw: String? = null,
        timeTakenMsInt: Long? = null
    ) {
        // The checks run in order, so a device with both packages counts as "t", and one with
        // neither counts as "p".
        val deviceType = when {
            getTabletInfo.isAaServiceInstalled() -> "t"
            getTabletInfo.isAaConfigInstalled() -> "m"
            else -> "p"
        }
        val params = Bundle()
        params.putString("event_desc", eventDescription)
        params.putString("app_version", "15.1530")
        params.putString("status_code", errorCode.lowercase(Locale.ROOT))

        // The auth state is read at call time; if the subject holds no value yet, neither user_id
        // nor tsp_id is added.
        fireRemoteId.stateSubject.value?.let {
            when (it) {
                is AuthState.LoggedIn -> {
                    params.putString("user_id", it.userIdString)
                    params.putString("tsp_id", it.tspId)
                }
                else -> {
                    // When not logged in, tsp_id falls back first to the last stored Firebase id,
                    // then to cbMid; if both are null, it is left out.
                    sharedPreferencesStore.getLastKnownFirebaseId()?.let {
                        params.putString("tsp_id", it)
                    } ?: run {
                        cbMid?.let {
                            params.putString("tsp_id", cbMid)
                        }
                    }
                }
            }
        }


        cbMid?.let {
            params.putString("cb_mid", cbMid)
        }
        cbUid?.let {
            params.putString("cb_uid", cbUid)
        }
        deviceId?.let {
            params.putString("device_id", deviceId)
        }
        timeTakenMs?.let {
            params.putString("time_taken", timeTakenMs)
        }
        cbFirmwareSw?.let {
            params.putString("cb_firmware", cbFirmwareSw)

        }
        deviceFirmwareSw?.let {
            params.putString("device_fw", deviceFirmwareSw)

        }
        // Unlike time_taken, which is a String, this is stored as a Long under timeTakenRaw.
        timeTakenMsInt?.let {
            params.putLong("timeTakenRaw", timeTakenMsInt)
        }
        params.putLong("timestamp", System.currentTimeMillis())
        params.putString("num_system_stored", storedSystems.getSystemCount().toString())
        // Locale.ROOT keeps the name the same across device locales; for example, Connection with
        // only AaConfig installed and code "TIMEOUT" gives "connect_m_timeout".
        firebaseAnalytics.logEvent(
            "${category.string}_${deviceType}_${errorCode.lowercase(
                Locale.ROOT
            )}", params
        )
    }

    fun logRawEvent(eventName: String, params: Bundle) {
        firebaseAnalytics.logEvent(eventName, params)
    }

}
