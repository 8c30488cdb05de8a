/*
 * Stores app settings and small JSON values in Android's default SharedPreferences, plus one
 * preferences file per aircon backup and a separate file for favourite scenes. A single instance,
 * created by getInstance, serialises objects with one shared Gson. It also keeps lazily loaded
 * in-memory caches for click counts and pinned groups, and each change writes the whole cached
 * structure back. The companion object holds key/value getters and setters that take a context on
 * every call, and it remembers the last screen shown for each tab in memory. In
 * getLastViewedFragment the companion turns the stored start screen into one the current system
 * can show, reading MasterStore and several repositories from Koin. The JSON readers here catch
 * parse failures and return null or an empty default instead.
 */
package com.renrilin.advantage

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.BackupDataList
import com.renrilin.advantage.data.MyView
import com.renrilin.advantage.data.SystemData
import com.renrilin.advantage.data.ThingData
import com.renrilin.advantage.dealer.ProductType
import com.renrilin.advantage.doorbell.BriririoRepository
import com.renrilin.advantage.doorbell.models.BriririoCertificate
import com.renrilin.advantage.doorbell.models.CameraDetail
import com.renrilin.advantage.doorbell.models.CameraDetails
import com.renrilin.advantage.doorbell.models.CameraPhoneStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.launcher.tools.Utility
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs
import com.renrilin.advantage.locks.LocksRepository
import com.renrilin.advantage.locks.model.LockDetail
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.membership.model.MembershipFeatures
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.sonos.SonosRepository
import com.renrilin.advantage.sonos.Sonos
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import app.di2.TabletFeatures
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.File
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import org.koin.java.KoinJavaComponent

/**
 * Only getInstance calls the private constructor, so one store is shared. The context it receives
 * is the fallback used when saveJson or getPreferenceJson is called without a context.
 */
class SharedPreferencesStore private constructor(private val context: Context) {
    /**
     * These four caches are null until their first read, which loads them from preferences. After
     * that the instance answers from memory, so a change written to the same keys by other code is
     * not seen until the instance is replaced by reset and getInstance.
     */
    private var pinnedGroups: ArrayList<String>? = null
    private var lightClickCounts: HashMap<String?, Int?>? = null
    private var thingClickCounts: HashMap<String?, Int?>? = null
    private var pinnedThingGroups: ArrayList<String>? = null

    /**
     * The one Gson used for every object written or read here. The TypeTokens further down supply
     * the generic types that a Class object cannot carry.
     */
    private val gson: Gson

    init {
        gson = Gson()
    }

    /**
     * Each access fetches the default preferences and opens a new Editor. Callers must therefore
     * keep the result in a local and put and apply on that same editor; reading the property again
     * would give an editor with no pending changes.
     */
    private val prefsEditor: SharedPreferences.Editor
        get() = PreferenceManager.getDefaultSharedPreferences(context).edit()

    /**
     * Retrieves the saved Briririo certificate.
     *
     * @return certificate data or null if not found
     */
    val briririoCertificate: BriririoCertificate?
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val json = prefs.getString("BriririoCertificate", null)
            if (json != null) {
                try {
                    // Any exception while parsing, not only a syntax error, is treated as no
                    // certificate.
                    return gson.fromJson(json, BriririoCertificate::class.java)
                } catch (e: Exception) {
                    return null
                }
            }
            return null
        }

    /**
     * Saves the Briririo certificate to the preferences.
     *
     * @param briririoCertificate The certificate to be saved.
     */
    fun setBriririoCertificate(briririoCertificate: BriririoCertificate?) {
        val editor = prefsEditor
        // Passing null stores Gson's JSON text for null, which the getter above parses back to
        // null.
        editor.putString("BriririoCertificate", gson.toJson(briririoCertificate))
        editor.apply()
    }

    /**
     * Returns the stored phone cameras.
     * This creates a [CameraPhoneStore] if one is not found.
     *
     * @return a CameraPhoneStore
     */
    /**
     * Sets stored phone camera to be persisted in shared preferences.
     *
     * @param cameraPhoneStore the object that stores shared cameras.
     */
    var phoneCameraStore: CameraPhoneStore
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val json = prefs.getString("PhoneStoredCameraDetails", null)
            if (json != null) {
                try {
                    return gson.fromJson(json, CameraPhoneStore::class.java)
                } catch (e: Exception) {
                }
            }
            // A missing or unreadable value gives a fresh empty store, which is not written back
            // until the setter is called.
            return CameraPhoneStore()
        }
        set(cameraPhoneStore) {
            val editor = prefsEditor
            editor.putString(
                "PhoneStoredCameraDetails",
                gson.toJson(cameraPhoneStore)
            )
            editor.apply()
        }

    /**
     * Returns the stored camera details, or an empty [CameraDetails] if none are stored.
     *
     * @return a CameraDetails object
     */
    /**
     * Sets stored camera details to preferences.
     *
     * @param cameraDetails object containing camera details data.
     */
    var storedCameraDetails: CameraDetails
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val json = prefs.getString("StoredCameraDetails", null)
            if (json != null) {
                try {
                    return gson.fromJson(json, CameraDetails::class.java)
                } catch (e: Exception) {
                }
            }
            // As with phoneCameraStore, an absent or unreadable value gives a new empty
            // CameraDetails that is not persisted.
            return CameraDetails()
        }
        set(cameraDetails) {
            val editor = prefsEditor
            editor.putString(
                "StoredCameraDetails",
                gson.toJson(cameraDetails)
            )
            editor.apply()
        }

    /**
     * Returns current membership features list.
     *
     * @return MembershipFeatures
     */
    /**
     * Saves the membership features to the app's shared preferences.
     *
     * @param membershipStatus features to be saved.
     */
    var membershipFeatures: MembershipFeatures
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // With emptySet() as the default, getStringSet does not return null when nothing is
            // saved, so the !! below holds. The set is copied into a list, which drops any order.
            val featureSet =
                prefs.getStringSet("StoredMembershipFeatures", emptySet())
            val list: List<String> = ArrayList(featureSet!!)
            // The stored names are combined with TabletFeatures fetched from Koin, so this getter
            // needs Koin to be started.
            return MembershipFeatures(list, KoinJavaComponent.get<TabletFeatures>(TabletFeatures::class.java))
        }
        set(membershipStatus) {
            val editor = prefsEditor
            editor.putStringSet(
                "StoredMembershipFeatures",
                membershipStatus.featuresSet
            )
            editor.apply()
        }

    /**
     * Returns the previously saved membership status.
     *
     * @return MembershipStatus enum
     */
    /**
     * Saves the previous membership status.
     *
     * @param membershipStatus the status to save.
     */
    var membershipStatus: MembershipStatus
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val statusName = prefs.getString(
                "StoredMembershipStatusEnumName",
                "NotAMember"
            )
            // The status is stored by enum name. A stored name that matches no current constant
            // makes valueOf throw, and the status then reads as NotAMember, the same as when
            // nothing was saved.
            return try {
                MembershipStatus.valueOf(statusName!!)
            } catch (e: IllegalArgumentException) {
                MembershipStatus.NotAMember
            }
        }
        set(membershipStatus) {
            val editor = prefsEditor
            editor.putString(
                "StoredMembershipStatusEnumName",
                membershipStatus.name
            )
            editor.apply()
        }

    /**
     * The when is an expression over ProductType, so adding a product type will not compile until
     * it is given a key here and in getDealerLastUpdatedKey.
     */
    private fun getDealerInfoKey(dealerType: ProductType): String {
        return when (dealerType) {
            ProductType.MY_AIR -> MY_AIR_DEALER_INFO_KEY
            ProductType.MY_LIGHTS -> MY_LIGHTS_DEALER_INFO_KEY
            ProductType.MY_PLACE -> MY_PLACE_DEALER_INFO_KEY
        }
    }

    private fun getDealerLastUpdatedKey(dealerType: ProductType): String {
        return when (dealerType) {
            ProductType.MY_AIR -> MY_AIR_DEALER_LAST_UPDATED_KEY
            ProductType.MY_LIGHTS -> MY_LIGHTS_DEALER_UPDATED_KEY
            ProductType.MY_PLACE -> MY_PLACE_DEALER_LAST_UPDATED_KEY
        }
    }

    fun getDealerInfo(dealerType: ProductType): String? {
        // The dealer information is kept as a raw string, unparsed. When nothing is saved,
        // getPreferenceJson returns an empty string rather than null.
        return getPreferenceJson(key = getDealerInfoKey(dealerType))
    }

    fun saveDealerInfo(dealerType: ProductType, dealerInfo: String?) {
        // A null dealerInfo removes the key through saveJson instead of storing a value.
        saveJson(key = getDealerInfoKey(dealerType), json = dealerInfo)
    }

    fun getDealerLastUpdated(dealerType: ProductType): Long {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns 0L for a product whose dealer data has never been saved.
        return prefs.getLong(getDealerLastUpdatedKey(dealerType), 0L)
    }

    fun saveDealerLastUpdated(lastUpdated: Long, dealerType: ProductType) {
        val editor = prefsEditor
        editor.putLong(getDealerLastUpdatedKey(dealerType), lastUpdated)
        editor.apply()
    }

    fun isEnergyMonitoringEnabled(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ENERGY_MONITORING_ENABLED_KEY, false)
    }

    fun getRemotePassword(): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns null when no password has been stored. The value is the plain string given to
        // setRemotePassword.
        return prefs.getString("remotePassword", null)
    }

    fun setRemotePassword(password: String) {
        val editor = prefsEditor
        editor.putString("remotePassword", password)
        editor.apply()
    }

    fun getRemoteUserName(): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getString("remoteUserName", null)
    }

    fun setRemoteUserName(username: String) {
        val editor = prefsEditor
        editor.putString("remoteUserName", username)
        editor.apply()
    }

    fun isGoogleHomeEnabled(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // When the flag has never been written it counts as enabled. Nothing in this class writes
        // it except the companion's setGoogleHomeEnabled.
        return prefs.getBoolean(GOOGLE_HOME_ENABLED_KEY, true)
    }

    fun getLastKnownFirebaseId(): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getString("lastKnownFirebaseId", null)
    }

    fun setLastKnownFirebaseId(userId: String) {
        val editor = prefsEditor
        editor.putString("lastKnownFirebaseId", userId)
        editor.apply()
    }

    fun getRegistrationEmail(): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Unlike the remote user name, a missing email reads as an empty string, not null.
        return prefs.getString(REGISTRATION_EMAIL, "")
    }

    fun setRegistrationEmail(email: String?) {
        val editor = prefsEditor
        editor.putString(REGISTRATION_EMAIL, email)
        editor.apply()
    }

    fun isRemoteEnabled(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Remote access counts as enabled until it is explicitly switched off.
        return prefs.getBoolean("RemoteEnabled", true)
    }

    fun setRemoteEnabled(enabled: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putBoolean("RemoteEnabled", enabled)
        editor.apply()
    }

    fun getAirconsBackupBeforeAutoMode(context: Context?, airconUid: String): AirconData? {
        // The key is the base key followed by the aircon uid, so each aircon has its own entry.
        // For example, uid "ac1" gives "DataAirconsBackupBeforeAutoModeKeyac1".
        val json = getPreferenceJson(context, DATA_AIRCONS_BACKUP_BEFORE_AUTO_MODE_KEY + airconUid)
        return try {
            // When nothing is saved the JSON is an empty string, and Gson returns null for empty
            // input. Only malformed text reaches the catch, which logs and returns null.
            gson.fromJson(json, AirconData::class.java)
        } catch (u: JsonSyntaxException) {
            CommonFuncs.logException(u)
            null
        }
    }

    fun saveAirconsBackupBeforeAutoMode(context: Context?, airconUid: String, airconData: AirconData?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val key = DATA_AIRCONS_BACKUP_BEFORE_AUTO_MODE_KEY + airconUid
        // A null airconData deletes that aircon's entry, so a later read returns null.
        if (airconData == null) {
            preferences.edit().remove(key).apply()
            Timber.i("Deleted from shared preferences: $key")
        } else {
            val json = gson.toJson(airconData)
            saveJson(context, key, json)
        }
    }

    /**
     * The flag is stored per aircon under the same key that the companion's
     * isQuietNightModeCancelled reads.
     */
    fun setQuietNightModeCancelled(context: Context?, airconUid: String, cancelled: Boolean) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val key = QUIET_NIGHT_MODE_CANCELLED_KEY + airconUid
        val editor = preferences.edit()
        editor.putBoolean(key, cancelled)
        editor.apply()
    }

    fun getLightClickCount(context: Context?, lightId: String?): Int {
        // The map is loaded at most once per instance; later calls and increments work on the
        // cached map.
        if (lightClickCounts == null) {
            val json = getPreferenceJson(context, LIGHTS_ACTIVITY_KEY)
            // An empty string means nothing has been stored yet, so parsing is skipped and
            // counting starts from an empty map. A parse failure is logged and also starts from an
            // empty map.
            lightClickCounts = if (json != null && json.isNotEmpty()) {
                try {
                    gson.fromJson<HashMap<String?, Int?>>(json, hashMapType)
                } catch (u: JsonSyntaxException) {
                    AppUtils.logException(u, "Failed to parse lightClick json from preference")
                    HashMap()
                }
            } else {
                HashMap()
            }
        }
        // An id that has never been clicked returns 0.
        if (lightClickCounts!!.containsKey(lightId)) {
            return lightClickCounts!![lightId]!!
        }
        return 0
    }

    fun incrementLightClick(context: Context?, lightId: String?) {
        // Calling the getter first makes sure lightClickCounts is loaded before the !!
        // dereferences below.
        var clickCount = getLightClickCount(context, lightId)
        // Increment the click counter for the specified lightId
        if (lightClickCounts!!.containsKey(lightId)) {
            clickCount = lightClickCounts!![lightId]!!
        }
        // For example, with {"l1":3} stored, l1 reads as 3, becomes 4, and the whole map {"l1":4}
        // is written back under LightsActivity.
        clickCount++
        lightClickCounts!![lightId] = clickCount

        // Save updated lightClick back to preference
        val json = gson.toJson(lightClickCounts)
        // The entire map is serialised again on every click, so its size grows with the number of
        // distinct ids ever clicked.
        saveJson(context, LIGHTS_ACTIVITY_KEY, json)
    }

    fun getThingClickCount(context: Context?, thingId: String?): Int {
        // Mirrors getLightClickCount but uses thingClickCounts and the ThingsActivity key.
        if (thingClickCounts == null) {
            val json = getPreferenceJson(context, THINGS_ACTIVITY_KEY)
            thingClickCounts = if (json != null && json.isNotEmpty()) {
                try {
                    gson.fromJson<HashMap<String?, Int?>>(json, hashMapType)
                } catch (u: JsonSyntaxException) {
                    AppUtils.logException(u, "Failed to parse thingClick json from preference")
                    HashMap()
                }
            } else {
                HashMap()
            }
        }
        if (thingClickCounts!!.containsKey(thingId)) {
            return thingClickCounts!![thingId]!!
        }
        return 0
    }

    fun incrementThingClick(context: Context?, thingId: String?) {
        // The getter call loads thingClickCounts before it is dereferenced; the rest follows
        // incrementLightClick.
        var clickCount = getThingClickCount(context, thingId)

        // Increment the click counter for the specified thing Id
        if (thingClickCounts!!.containsKey(thingId)) {
            clickCount = thingClickCounts!![thingId]!!
        }
        clickCount++
        thingClickCounts!![thingId] = clickCount

        // Save updated thingClickCounts back to preference
        val json = gson.toJson(thingClickCounts)
        saveJson(context, THINGS_ACTIVITY_KEY, json)
    }

    fun getBackupData(context: Context?, airconUid: String?): String? {
        return if (airconUid != null) {
            // Every aircon backup lives in its own preferences file, named BACKUP_PREFIX plus the
            // uid. Inside that file the uid is also the key.
            val backupDataPreferencesName = BACKUP_PREFIX + airconUid
            val preference = context!!.getSharedPreferences(
                backupDataPreferencesName,
                Context.MODE_PRIVATE
            )
            // Returns an empty string both when the uid is null and when that aircon has no saved
            // backup.
            preference.getString(airconUid, "")
        } else {
            ""
        }
    }

    fun saveBackupData(context: Context, airconUid: String?, airconDataJson: String?) {
        // A null uid is ignored and nothing is saved.
        if (airconUid != null) {
            val backupDataPreferencesName = BACKUP_PREFIX + airconUid
            val preference = context.getSharedPreferences(
                backupDataPreferencesName,
                Context.MODE_PRIVATE
            )
            val editor = preference.edit()
            editor.putString(airconUid, airconDataJson)
            editor.apply()
        }
    }

    fun getBackupDataList(context: Context?): BackupDataList {
        val json = getPreferenceJson(context, BACKUP_DATA_ON_PHONE_LIST_KEY)


        try {
            // A missing entry reads as an empty string, which Gson parses to null, so the elvis
            // gives an empty list. Malformed JSON also gives an empty list.
            return gson.fromJson(json, BackupDataList::class.java) ?: BackupDataList()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            return BackupDataList()
        }
    }

    fun saveBackupDataList(context: Context?, backupDataList: BackupDataList?) {
        // A null list is written as JSON null, which reads back through getBackupDataList as an
        // empty BackupDataList.
        val json = gson.toJson(backupDataList)
        saveJson(context, BACKUP_DATA_ON_PHONE_LIST_KEY, json)
    }

    fun deleteBackupData(context: Context?, airconUid: String?) {
        if (airconUid != null) {
            val backupDataPreferencesName = BACKUP_PREFIX + airconUid
            val preference = context!!.getSharedPreferences(
                backupDataPreferencesName,
                Context.MODE_PRIVATE
            )
            val editor = preference.edit()
            // commit() blocks until the cleared file is written, so the file deletion below is not
            // followed by a pending asynchronous write of the same file.
            editor.clear().commit()
            try {
                // This is the preference file's XML under the app's data directory, built from the
                // same name passed to getSharedPreferences above.
                val xmlFile =
                    File(context.filesDir.parent + "/shared_prefs/" + backupDataPreferencesName + ".xml")
                val success: Boolean = xmlFile.delete()
                // A failed delete is reported through CommonFuncs.logException and the method
                // returns normally.
                if (!success) {
                    CommonFuncs.logException(RuntimeException("Failed to delete backup data file in preference, pref name: $backupDataPreferencesName.xml"))
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
    }

    fun saveJson(context: Context? = null, key: String, json: String?) {
        // fall back to the store's own context when none is given
        val preferences = PreferenceManager.getDefaultSharedPreferences(context ?: this.context)
        if (json == null) {
            preferences.edit().remove(key).apply()
            Timber.i("Deleted json - $key")
        } else {
            preferences.edit().putString(key, json).apply()
            Timber.i("Saved json - $json")
        }
    }

    /** The garage door last commanded from the aircon screen; the garage shortcut actions send to it. */
    fun setLastGarageItemId(context: Context?, garageItemId: String?) = saveJson(context, GARAGE_ID_KEY, garageItemId)

    /**
     * Returns an empty string, not null, when the key is absent, which is why callers test for
     * emptiness or rely on Gson returning null for empty input. Every read logs the full stored
     * value.
     */
    fun getPreferenceJson(context: Context? = null, key: String?): String? {
        // fall back to the store's own context when none is given
        val preferences = PreferenceManager.getDefaultSharedPreferences(context ?: this.context)
        val json = preferences.getString(key, "")
        Timber.i("Got json - $json")
        return json
    }

    // GroupsPinned
    fun isGroupPinned(context: Context?, groupId: String): Boolean {
        // The list is loaded once per instance from GroupsPinned.
        if (pinnedGroups == null) {
            pinnedGroups = getStringList(context, GROUPS_PINNED_KEY)
        }
        // getStringList returns null when nothing is stored or the JSON is malformed, so either
        // case starts with no pinned groups.
        if (pinnedGroups == null) {
            pinnedGroups = ArrayList()
        }

        return pinnedGroups!!.contains(groupId)
    }

    fun toggleGroupPinned(context: Context?, groupId: String) {
        // Reads the current state and asks for the opposite, so calling it twice leaves the group
        // as it was.
        updateGroupPinned(context, groupId, !isGroupPinned(context, groupId))
    }

    // GroupsPinned
    private fun updateGroupPinned(context: Context?, groupId: String, pin: Boolean) {
        // isGroupPinned is called in both branches, which also loads pinnedGroups before the !!
        // use. The checks keep each id in the list at most once.
        if (pin) {
            if (!isGroupPinned(context, groupId)) {
                pinnedGroups!!.add(groupId)
            }
        } else {
            if (isGroupPinned(context, groupId)) {
                pinnedGroups!!.remove(groupId)
            }
        }
        // The whole list is saved as a JSON array; for example, pinning "g2" when ["g1"] is stored
        // saves ["g1","g2"].
        val json = gson.toJson(pinnedGroups)
        saveJson(context, GROUPS_PINNED_KEY, json)
    }

    fun isThingGroupPinned(context: Context?, thingGroupId: String): Boolean {
        // Uses the same load-once pattern as isGroupPinned, but with its own cache and the
        // ThingGroupsPinned key.
        if (pinnedThingGroups == null) {
            pinnedThingGroups = getStringList(context, THING_GROUPS_PINNED_KEY)
        }
        if (pinnedThingGroups == null) {
            pinnedThingGroups = ArrayList()
        }

        return pinnedThingGroups!!.contains(thingGroupId)
    }

    fun toggleThingGroupPinned(context: Context?, thingGroupId: String) {
        updateThingGroupPinned(context, thingGroupId, !isThingGroupPinned(context, thingGroupId))
    }

    /**
     * Keeps the same no-duplicate rule as updateGroupPinned and saves the whole list under
     * ThingGroupsPinned.
     */
    private fun updateThingGroupPinned(context: Context?, thingGroupId: String, pin: Boolean) {
        if (pin) {
            if (!isThingGroupPinned(context, thingGroupId)) {
                pinnedThingGroups!!.add(thingGroupId)
            }
        } else {
            if (isThingGroupPinned(context, thingGroupId)) {
                pinnedThingGroups!!.remove(thingGroupId)
            }
        }
        val json = gson.toJson(pinnedThingGroups)
        saveJson(context, THING_GROUPS_PINNED_KEY, json)
    }

    /**
     * An anonymous TypeToken subclass keeps the generic element type at runtime so Gson can build
     * an ArrayList of String. The same applies to the map type below, used for click counts.
     */
    private val arrayListType: Type = object : TypeToken<ArrayList<String?>?>() {}.type

    private val hashMapType: Type = object : TypeToken<HashMap<String?, Int?>?>() {}.type


    // Groups Pinned
    fun getStringList(context: Context?, key: String): ArrayList<String>? {
        // null json string handled in gson.fromJson
        val json = getPreferenceJson(context, key)
        try {
            // Returns null when the key is missing, because Gson gives null for the empty string;
            // malformed JSON is logged and also returns null.
            return gson.fromJson<ArrayList<String>?>(json, arrayListType)
        } catch (u: JsonSyntaxException) {
            AppUtils.logException(u, "Failed to parse json string from preference - key: $key")
        }
        return null
    }

    /**
     * Members here need no instance. Most take a context per call and read or write the default
     * preferences directly.
     */
    companion object {

        val SYSTEM_DATA_KEY: String = "systemDataKey"

        val SNAPSHOT_DATA_KEY: String = "snapshotDataKey"

        val AIRCON_IDS_KEY: String = "AirconIds"

        val STORED_SNAPSHOT_IDS_KEY: String = "storedSnapshotIds"

        val LIGHT_DATA_KEY: String = "lightDataKey"

        val AIRCON_DATA_KEY: String = "airconDataKey"

        val SCENE_DATA_KEY: String = "sceneDataKey"

        val THING_DATA_KEY: String = "thingDataKey"

        val MONITOR_DATA_KEY: String = "monitorDataKey"

        val GARAGE_CONTROLLER_DATA_KEY: String = "garageControllerDataKey"

        val SENSOR_DATA_KEY: String = "sensorDataKey"

        val ADD_ON_DATA_KEY: String = "addOnDataKey"

        val OLD_AA_SERVICE_MESSAGE_KEY: String = "oldAAServiceMessage"

        val BACKUP_DATA_ON_PHONE_LIST_KEY: String = "backupDataOnPhoneListKey"

        /**
         * Prefix of the per-aircon backup preferences file names used by getBackupData,
         * saveBackupData and deleteBackupData.
         */
        val BACKUP_PREFIX: String = "com.advantage.air_backup_"

        val FIREBASE_REMOTE_ID_KEY: String = "lastKnownFirebaseId" // the id setLastKnownFirebaseId keeps

        val GARAGE_ID_KEY: String = "garageIdKey"

        fun getFirebaseRemoteIdKey(): String = FIREBASE_REMOTE_ID_KEY

        fun getGarageIdKey(): String = GARAGE_ID_KEY
        val ANALYTICS_DATA_KEY: String = "analyticsDataKey"

        val EVENT_DATA_KEY: String = "eventDataKey"

        val TEMP_DATA_KEY: String = "tempDataKey"

        val ZONE_LOG_DATA_KEY: String = "zoneLogDataKey"

        val AIRCON_WORK_DATA_KEY: String = "airconWorkDataKey"

        val ENERGY_MONITORING_ENABLED_KEY: String = "energyMonitoringEnabledKey"

        val MY_AIR_DEALER_INFO_KEY: String = "myAirDealerInfoKey"

        val MY_AIR_DEALER_LAST_UPDATED_KEY: String = "myAirDealerLastUpdatedKey"

        val MY_PLACE_DEALER_INFO_KEY: String = "myPlaceDealerInfoKey"

        val MY_PLACE_DEALER_LAST_UPDATED_KEY: String = "myPlaceDealerLastUpdatedKey"

        val MY_LIGHTS_DEALER_INFO_KEY: String = "myLightsDealerInfoKey"

        val MY_LIGHTS_DEALER_UPDATED_KEY: String = "myLightsDealerUpdatedKey"

        val GOOGLE_HOME_ENABLED_KEY: String = "GoogleHomeEnabledKey"

        private val BACKUP_HAS_RUN_KEY: String = "backupHasRun"

        private val TAG: String = SharedPreferencesStore::class.java.simpleName

        private val GROUPS_PINNED_KEY: String = "GroupsPinned"

        private val LIGHTS_ACTIVITY_KEY: String = "LightsActivity"

        private val THING_GROUPS_PINNED_KEY: String = "ThingGroupsPinned"

        private val THINGS_ACTIVITY_KEY: String = "ThingsActivity"

        private val LAST_VIEWED_FRAGMENT_KEY: String = "LastViewedFragment"

        private val APP_START_WITH_AIRCON_KEY: String = "AppStartWithAirconSetting"

        private val LAST_AIRCON_KEY: String = "LastAirconKey"

        private val APP_START_WITH_LIGHTS_KEY: String = "AppStartWithLightsSetting"

        private val APP_START_WITH_THINGS_KEY: String = "AppStartWithThingsSetting"

        private val DEMO_MODE_STATE_KEY: String = "DemoModeState"

        private val SCENES_FAV_KEY: String = "ScenesFav"

        private val SCENES_FAVOURITES_ACTIVITY_KEY: String = "ScenesFavouritesActivity"

        private val DEVICE_NICKNAME_KEY: String = "DeviceNicknameKey"

        private val VAMS_SENSOR_ENABLED_KEY: String = "VamsSensorEnabledKey"

        private val MIRROR_MODE_ENABLED_KEY: String = "MirrorModeEnabledKey"

        private val NEXT_FILTER_CLEAN_REMINDER_KEY: String = "NextFilterCleanReminderDateInMillisKey"

        private val DATA_AIRCONS_BACKUP_BEFORE_AUTO_MODE_KEY: String = "DataAirconsBackupBeforeAutoModeKey"

        private val QUIET_NIGHT_MODE_CANCELLED_KEY: String = "QuietNightModeHasBeenCancelledKey"

        private val VAMS_OPERATION_MODE_KEY: String = "VamsOperationModeKey"

        private val REGISTRATION_EMAIL: String = "RegistrationEmail"

        private val HOURS_PASSED_KEY: String = "HoursPassedKey"

        private val WHITE_GLOVE_COUNT_NOTICE_KEY: String = "WhiteGloveCountNoticeKey"

        private val WHITE_GLOVE_NOTICE_FLAG_KEY: String = "WhiteGloveNoticeFlagKey"

        private val WHITE_GLOVE_ACTIVE_FLAG_KEY: String = "WhiteGloveActiveFlagKey"

        private val LOCATION_PERMISSIONS_ASKED_COUNT_KEY: String = "LocationPermissionsAskedCountKey"

        private val AUDIO_PERMISSIONS_ASKED_COUNT_KEY: String = "AudioPermissionsAskedCountKey"

        private val STORAGE_PERMISSIONS_ASKED_COUNT_KEY: String = "StoragePermissionsAskedCountKey"

        private val NOTIFICATIONS_REQUESTED_KEY: String = "NotificationsRequestedKey"

        /**
         * These are demo mode values. getDemoMode uses DEMO_MODE_MYAIR5, DEMO_MODE_ZONE10 and
         * LEVEL_FIVE as its defaults.
         */
        val LEVEL_ZERO: Int = 0
        val LEVEL_ONE: Int = 1
        val LEVEL_TWO: Int = 2
        val LEVEL_THREE: Int = 3
        val LEVEL_FOUR: Int = 4
        val LEVEL_FIVE: Int = 5
        val DEMO_MODE_ZONE10: Int = 6
        val LEVEL_SEVEN: Int = 7
        val DEMO_MODE_MYAIR5: Int = 8
        val LEVEL_NINE: Int = 9
        val LEVEL_TEN: Int = 10
        val LEVEL_ELEVEN: Int = 11
        val LEVEL_TWELVE: Int = 12
        val LEVEL_THIRTEEN: Int = 13

        /**
         * Cleared by reset, so the next getInstance call builds a new store with empty caches.
         */
        private var instance: SharedPreferencesStore? = null

        fun getInstance(context: Context): SharedPreferencesStore? {
            // The first check avoids taking the lock once the store exists; the second, inside the
            // lock, stops two threads that both saw null from each creating a store. The context
            // from the first successful call is the one kept.
            if (instance == null) {
                synchronized(SharedPreferencesStore::class.java) {
                    if (instance == null) {
                        instance = SharedPreferencesStore(context)
                    }
                }
            }
            return instance
        }

        /**
         * The last screen for each tab is kept only in memory, not in preferences. The getters
         * fall back to a tab's main screen while nothing has been recorded, for example
         * "FragmentThingsSummary" after reset.
         */
        var lastThingsFragment: String? = ""
            get() = if (!field.isNullOrEmpty()) field else "FragmentThingsSummary"
            private set

        var lastLightsFragment: String? = ""
            get() = if (!field.isNullOrEmpty()) field else "FragmentLights"
            private set

        var lastAirconFragment: String? = ""
            get() = if (!field.isNullOrEmpty()) field else "FragmentAircon"
            private set

        /**
         * Unlike the tab fields, this one has no fallback and reads as an empty string until a
         * setup screen is recorded.
         */
        @JvmStatic
        var lastSetupFragment: String? = ""
            private set

        /**
         * Only saveLastViewedFragment sets this field; entering any setup screen clears it back to
         * an empty string.
         */
        var lastMemberFragment: String? = ""
            private set

        /**
         * The JVM already has a getter called getLastLightsFragment for the property, so this
         * function needs a different JVM name to avoid a signature clash. The same holds for the
         * setup variant.
         */
        @JvmName("lastLightsFragmentTag") fun getLastLightsFragment(): String? = lastLightsFragment

        @JvmName("lastSetupFragmentTag") fun getLastSetupFragment(): String? = lastSetupFragment
        /**
         * A cached copy of the favourite scenes string; null means it has not been read since
         * start-up or the last reset.
         */
        private var scenesFavs: String? = null

        private const val PIN_ATTEMPTS_KEY: String = "PinAttemptsKey"

        private const val EXPIRY_DATE_KEY: String = "ExpiryDateKey"

        @JvmStatic
        fun getPinAttempts(context: Context?): Int =
            PreferenceManager.getDefaultSharedPreferences(context).getInt(PIN_ATTEMPTS_KEY, 0)

        private const val DETECTION_SUPPRESSED_KEY: String = "DetectionSuppressedKey"

        /** Set, an installed aaService is not taken as running on the wall-mounted screen. */
        @JvmStatic
        fun isDetectionSuppressed(context: Context?): Boolean =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DETECTION_SUPPRESSED_KEY, false)

        @JvmStatic
        fun setExpiryDate(context: Context?, expiryDate: Long) =
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(EXPIRY_DATE_KEY, expiryDate).apply()

        /**
         * Drops the singleton and every in-memory value the companion keeps, including the
         * fragment memory and the favourites cache. Stored preferences are left untouched.
         */
        fun reset() {
            instance = null
            lastThingsFragment = ""
            lastLightsFragment = ""
            lastAirconFragment = ""
            lastSetupFragment = ""
            lastMemberFragment = ""
            scenesFavs = null
        }

        fun markThingsSetupAsLastSetupFragment() {
            // Records the things setup screen as the last setup screen without saving any start
            // screen, unlike saveLastViewedFragment.
            lastSetupFragment = "FragmentThingsSetup"
        }

        private fun getStoredFragment(context: Context, key: String): String? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // When nothing is stored, the start screen defaults to the things summary.
            return prefs.getString(key, "FragmentThingsSummary")
        }

        private fun saveString(context: Context?, key: String, value: String) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putString(key, value)
            editor.apply()
        }

        /**
         * Favourites use their own preferences file, not the default one. The cache is updated
         * right after the write so getScenesFavs returns the new value without reading the file
         * again.
         */
        private fun saveScenesFavs(context: Context, favourites: String) {
            val sharedPreferences = context.getSharedPreferences(SCENES_FAVOURITES_ACTIVITY_KEY, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(SCENES_FAV_KEY, favourites)
            editor.apply()
            scenesFavs = favourites
        }

        fun saveLastViewedFragment(context: Context?, fragmentTag: String?) {
            // The tag decides which tab's memory is updated and what, if anything, is saved as the
            // start screen. Setup screens are remembered in lastSetupFragment, while the start
            // screen is saved as that tab's main screen instead. Setup member screens, for example
            // "FragmentZoneSetup", are only held in memory. Unknown tags change nothing.
            when (fragmentTag) {
                "FragmentAirconMonitors", "FragmentMultipleAircon", "FragmentZones",
                "FragmentProgramSetTime", "FragmentAirconsSetup", "FragmentPrograms", "FragmentAircon" -> {
                    Timber.d("Saving aircon fragment $fragmentTag")
                    lastAirconFragment = fragmentTag
                    // For example, "FragmentAirconsSetup" saves "FragmentAircon" as the start
                    // screen, records the setup screen and clears lastMemberFragment.
                    if (fragmentTag == "FragmentAirconsSetup") {
                        saveString(context, LAST_VIEWED_FRAGMENT_KEY, "FragmentAircon")
                        lastSetupFragment = fragmentTag
                        lastMemberFragment = ""
                        return
                    }
                    saveString(context, LAST_VIEWED_FRAGMENT_KEY, fragmentTag)
                }

                "FragmentLightsScenes", "FragmentLightsMonitors", "FragmentLightsSummary",
                "FragmentLights", "FragmentLightsSetup" -> {
                    Timber.d("Saving light fragment $fragmentTag")
                    lastLightsFragment = fragmentTag
                    if (fragmentTag == "FragmentLightsSetup") {
                        // The MasterStore class lock is held while the things-tab flag is read;
                        // getLastViewedFragment reads master data under the same lock. With a
                        // things tab the lights main screen is saved, otherwise the lights summary
                        // is saved.
                        synchronized(MasterStore::class.java) {
                            val drawThingsTab = MasterStore.getInstance().masterData.system.drawThingsTab!!
                            if (drawThingsTab) {
                                saveString(context, LAST_VIEWED_FRAGMENT_KEY, "FragmentLights")
                            } else {
                                saveString(context, LAST_VIEWED_FRAGMENT_KEY, "FragmentLightsSummary")
                            }
                        }
                        lastSetupFragment = fragmentTag
                        lastMemberFragment = ""
                        return
                    }
                    saveString(context, LAST_VIEWED_FRAGMENT_KEY, fragmentTag)
                }

                "FragmentThingsScenes", "FragmentThingsSummary", "FragmentThingsMonitors",
                "FragmentThingsSetup", "FragmentThings" -> {
                    Timber.d("Saving thing fragment $fragmentTag")
                    lastThingsFragment = fragmentTag
                    if (fragmentTag == "FragmentThingsSetup") {
                        saveString(context, LAST_VIEWED_FRAGMENT_KEY, "FragmentThingsSummary")
                        lastSetupFragment = fragmentTag
                        lastMemberFragment = ""
                        return
                    }
                    saveString(context, LAST_VIEWED_FRAGMENT_KEY, fragmentTag)
                }

                "FragmentThingsRename", "FragmentLightsGroupsRename", "FragmentLightsWizard",
                "FragmentThingsGroupsRename", "FragmentAdvancedSetup", "FragmentAdvanced",
                "FragmentZoneSetup", "FragmentRemoteAccess" -> {
                    Timber.d("Saving setup member fragment$fragmentTag")
                    // Only the member screen is remembered; the start screen stored in preferences
                    // stays as it was.
                    lastMemberFragment = fragmentTag
                }

                "FragmentDoorbell", "FragmentDoorbellSetup", "FragmentDoorbellList" -> {
                    // Doorbell screens are stored as the start screen exactly as given.
                    saveString(context, LAST_VIEWED_FRAGMENT_KEY, fragmentTag)
                }

                "FRAGMENT_TAG_APPS_TAB_PACKAGE" -> {
                    saveString(context, LAST_VIEWED_FRAGMENT_KEY, "FRAGMENT_TAG_APPS_TAB_PACKAGE")
                }

                else -> Timber.d("Not saving fragment $fragmentTag")
            }
        }

        /** The screen to go back to: the one getLastViewedFragment works out. */
        fun getLastFragment(context: Context): String = getLastViewedFragment(context) ?: ""

        // Works out the fragment to show on start, falling back when the stored one can no longer be shown.
        fun getLastViewedFragment(context: Context): String? {
            // If nothing is stored, this is "FragmentThingsSummary". The apps-tab tag gets extra
            // checks first, then every tag passes through the system-based redirects below.
            var fragmentTag = getStoredFragment(context, LAST_VIEWED_FRAGMENT_KEY)
            if (fragmentTag == "FRAGMENT_TAG_APPS_TAB_PACKAGE") {
                // Waits up to one second on the calling thread for the first membership status; if
                // none arrives in time, membership counts as NotAMember.
                val isActiveMember = KoinJavaComponent.get<MembershipBase>(MembershipBase::class.java)
                    .membershipStatusSubject
                    .subscribeOn(Schedulers.io())
                    .timeout(1L, TimeUnit.SECONDS, Observable.just(MembershipStatus.NotAMember))
                    .blockingFirst() == MembershipStatus.ActiveMember
                // Each availability flag below is the current value of a repository subject and
                // must already be set, or the !! throws.
                val camerasAvailable: Boolean =
                    KoinJavaComponent.get<BriririoRepository>(BriririoRepository::class.java)
                        .initialisedSubject.value!!
                var showCameras = camerasAvailable && isActiveMember
                // When mirror mode is active, an active member is shown cameras even if the camera
                // repository is not initialised.
                if (KoinJavaComponent.get<MirrorModeHandler>(MirrorModeHandler::class.java).isActive() && isActiveMember) {
                    showCameras = true
                }
                val locksAvailable: Boolean =
                    KoinJavaComponent.get<LocksRepository>(LocksRepository::class.java)
                        .hasLocksSubject.value!!
                val showLocks = locksAvailable && isActiveMember
                val sonosDevices: Collection<Sonos>? =
                    KoinJavaComponent.get<SonosRepository>(SonosRepository::class.java)
                        .getSonosListSubject().value
                val showSonos = !sonosDevices.isNullOrEmpty() && isActiveMember
                val appsTabKey = Utility.TAG
                // The saved apps page index chooses which condition must hold. Pages 0 to 4 need
                // cameras, page 5 needs locks and page 6 needs the Sonos list (showSonos); page 2
                // is rewritten to 0. Pages 7 and 8 are always accepted and saved as 7. Any other
                // index is returned with no check. For example, page 2 with cameras saves 0.
                val appsTab = Utility.getSavedPagerIndex(context, appsTabKey)
                when (appsTab) {
                    0, 1, 2, 3, 4 -> if (showCameras) {
                        if (appsTab == 2) {
                            Utility.savePagerIndex(context, appsTabKey, 0)
                            return "FRAGMENT_TAG_APPS_TAB_PACKAGE"
                        }
                        Utility.savePagerIndex(context, appsTabKey, appsTab)
                        return "FRAGMENT_TAG_APPS_TAB_PACKAGE"
                    }

                    5 -> if (showLocks) {
                        Utility.savePagerIndex(context, appsTabKey, appsTab)
                        return "FRAGMENT_TAG_APPS_TAB_PACKAGE"
                    }

                    6 -> if (showSonos) {
                        Utility.savePagerIndex(context, appsTabKey, appsTab)
                        return "FRAGMENT_TAG_APPS_TAB_PACKAGE"
                    }

                    7, 8 -> {
                        Utility.savePagerIndex(context, appsTabKey, 7)
                        return "FRAGMENT_TAG_APPS_TAB_PACKAGE"
                    }

                    else -> return "FRAGMENT_TAG_APPS_TAB_PACKAGE"
                }
                // Reached only when the saved page's condition failed. The first page that can be
                // shown is saved: cameras at 0, locks at 5, page 6, then mirror mode at 7. If none
                // can, the start screen becomes the things summary. In every case the checks below
                // still run.
                if (showCameras) {
                    Utility.savePagerIndex(context, appsTabKey, 0)
                } else if (showLocks) {
                    Utility.savePagerIndex(context, appsTabKey, 5)
                } else if (showSonos) {
                    Utility.savePagerIndex(context, appsTabKey, 6)
                } else if (KoinJavaComponent.get<MirrorModeHandler>(MirrorModeHandler::class.java).isActive()) {
                    Utility.savePagerIndex(context, appsTabKey, 7)
                } else {
                    fragmentTag = "FragmentThingsSummary"
                }
            }
            // All master data below is read while holding the MasterStore class lock, the same
            // lock saveLastViewedFragment uses.
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                val systemType = masterStore.systemType
                val systemModel = ActivityMain.packageNameRef ?: ""
                // A null flag counts as unknown and skips the branch. Only a system with no
                // aircons, no lights tab and no things tab enters it, and it leaves with either
                // the apps tab or "FragmentPostLoading".
                val hasAircons = masterStore.masterData.system.hasAircons
                if (hasAircons != null && !hasAircons) {
                    val drawLightsTab = masterStore.masterData.system.drawLightsTab
                    if (drawLightsTab != null && !drawLightsTab) {
                        val drawThingsTab = masterStore.masterData.system.drawThingsTab
                        if (drawThingsTab != null && !drawThingsTab) {
                            if (KoinJavaComponent.get<MirrorModeHandler>(MirrorModeHandler::class.java).isActive()) {
                                return "FRAGMENT_TAG_APPS_TAB_PACKAGE"
                            }
                            val membershipStatus = masterStore.masterData.system.membershipStatus
                            // Membership is compared as text against the ActiveMember constant's
                            // string form.
                            if (membershipStatus != null && membershipStatus == MembershipStatus.ActiveMember.toString()) {
                                val myView: MyView? = masterStore.masterData.myView
                                if (myView != null && myView.cameras != null) {
                                    val cameras: Collection<CameraDetail>? = masterStore.masterData.myView!!.cameras
                                    if (!cameras.isNullOrEmpty()) {
                                        return "FRAGMENT_TAG_APPS_TAB_PACKAGE"
                                    }
                                }
                                // An active member without cameras gets the apps tab only if there
                                // is at least one lock; otherwise the post-loading screen is
                                // shown.
                                val lockView: MyView = masterStore.masterData.myView ?: return "FragmentPostLoading"
                                if (lockView.locks == null) {
                                    return "FragmentPostLoading"
                                }
                                val locks: Collection<LockDetail>? = masterStore.masterData.myView!!.locks
                                if (locks.isNullOrEmpty()) {
                                    return "FragmentPostLoading"
                                }
                                return "FRAGMENT_TAG_APPS_TAB_PACKAGE"
                            }
                            return "FragmentPostLoading"
                        }
                    }
                }
                val system: SystemData = masterStore.masterData.system
                val drawLightsTab = system.drawLightsTab
                // When both tabs are drawn, the lights summary start screen is replaced by the
                // things summary.
                if (drawLightsTab != null && system.drawThingsTab != null) {
                    if (drawLightsTab) {
                        val drawThingsTab = masterStore.masterData.system.drawThingsTab!!
                        if (drawThingsTab && fragmentTag == "FragmentLightsSummary") {
                            return "FragmentThingsSummary"
                        }
                    }
                }
                val drawLightsTab1 = masterStore.masterData.system.drawLightsTab
                // With the lights tab hidden, a stored lights screen goes to the things summary if
                // that tab is drawn. Otherwise it goes to the aircon screens: the multiple-aircon
                // view when there is more than one aircon and the single-aircon view is off,
                // zone10e systems get "FragmentZones", and any other system gets "FragmentAircon".
                if (drawLightsTab1 != null && !drawLightsTab1) {
                    if (fragmentTag!!.contains("FragmentLights")) {
                        val drawThingsTab = masterStore.masterData.system.drawThingsTab
                        if (drawThingsTab != null && drawThingsTab) {
                            return "FragmentThingsSummary"
                        }
                        val hasAircons1 = masterStore.masterData.system.hasAircons
                        if (hasAircons1 != null && hasAircons1 && masterStore.masterData.aircons.size > 1 &&
                            !AppUtils.isSingleAirconView()
                        ) {
                            return "FragmentMultipleAircon"
                        }
                        if (systemType != null && systemType == "zone10e") {
                            return "FragmentZones"
                        }
                        return "FragmentAircon"
                    }
                }
                val drawThingsTab = masterStore.masterData.system.drawThingsTab
                // With the things tab hidden, a stored things screen goes to the lights summary
                // when there are no aircons. Otherwise more than one aircon gives the
                // multiple-aircon view, and here isSingleAirconView is not consulted.
                if (drawThingsTab != null && !drawThingsTab) {
                    if (fragmentTag!!.contains("FragmentThings")) {
                        val hasAircons1 = masterStore.masterData.system.hasAircons
                        if (hasAircons1 != null && !hasAircons1) {
                            return "FragmentLightsSummary"
                        }
                        val hasAircons2 = masterStore.masterData.system.hasAircons
                        if (hasAircons2 != null && hasAircons2 && masterStore.masterData.aircons.size > 1) {
                            return "FragmentMultipleAircon"
                        }
                        if (systemType != null && systemType == "zone10e") {
                            return "FragmentZones"
                        }
                        return "FragmentAircon"
                    }
                }
                val drawThingsTab1 = masterStore.masterData.system.drawThingsTab
                // These two checks apply only when the package name contains "myair5" and the
                // things tab is drawn; they move aircon programs or lights scenes to things
                // scenes, and aircon or lights monitors to things monitors.
                if (drawThingsTab1 != null && drawThingsTab1 &&
                    (fragmentTag == "FragmentPrograms" || fragmentTag == "FragmentLightsScenes") &&
                    systemModel.contains("myair5")
                ) {
                    return "FragmentThingsScenes"
                }
                val drawThingsTab2 = masterStore.masterData.system.drawThingsTab
                if (drawThingsTab2 != null && drawThingsTab2 &&
                    (fragmentTag == "FragmentAirconMonitors" || fragmentTag == "FragmentLightsMonitors") &&
                    systemModel.contains("myair5")
                ) {
                    return "FragmentThingsMonitors"
                }
                val drawThingsTab3 = masterStore.masterData.system.drawThingsTab
                // A things list or things setup start screen becomes the summary when the system
                // reports no things or the things map is empty. A null hasThings falls through to
                // the map check.
                if (drawThingsTab3 != null && drawThingsTab3) {
                    val hasThings = masterStore.masterData.system.hasThings
                    // no things when the system says so, or when the things list is empty
                    val noThings = if (hasThings != null && !hasThings) {
                        true
                    } else {
                        val things: TreeMap<String?, ThingData?> = masterStore.masterData.myThings.things!!
                        things.size == 0
                    }
                    if (noThings && (fragmentTag == "FragmentThings" || fragmentTag == "FragmentThingsSetup")) {
                        return "FragmentThingsSummary"
                    }
                }
                val hasAircons1 = masterStore.masterData.system.hasAircons
                // With no aircons, any stored tag that names neither lights nor things screens is
                // replaced. That includes the apps tab and doorbell tags. For example,
                // "FragmentZones" becomes "FragmentThingsSummary" when the things tab is drawn.
                if (hasAircons1 != null && !hasAircons1) {
                    if (!fragmentTag!!.contains("FragmentLights") && !fragmentTag!!.contains("FragmentThings")) {
                        val drawThingsTab4 = masterStore.masterData.system.drawThingsTab
                        if (drawThingsTab4 != null && drawThingsTab4) {
                            return "FragmentThingsSummary"
                        }
                        return "FragmentLightsSummary"
                    }
                }
                // On zone10e systems any tag containing "FragmentAircon" is replaced, for example
                // "FragmentAirconMonitors" becomes "FragmentZones".
                if (systemType != null && systemType == "zone10e") {
                    if (fragmentTag!!.contains("FragmentAircon")) {
                        fragmentTag = "FragmentZones"
                    }
                }
                // A tag that none of the rules above changed is returned as stored.
                return fragmentTag
            }
        }

        fun getHoursPassed(context: Context?): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Returns 0 until a value is stored, and logs each read.
            val hoursPassed = prefs.getInt(HOURS_PASSED_KEY, 0)
            Timber.d("Hours Passed $hoursPassed")
            return hoursPassed
        }

        fun setHoursPassed(context: Context?, hoursPassed: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putInt(HOURS_PASSED_KEY, hoursPassed).apply()
        }

        fun getAudioPermissionsAskedCount(context: Context?): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Each permission-asked count starts at 0 and is only changed by its setter, which
            // stores the value given and does not add to it.
            val count = prefs.getInt(AUDIO_PERMISSIONS_ASKED_COUNT_KEY, 0)
            Timber.d("Audio Permissions asked count $count")
            return count
        }

        fun setAudioPermissionsAskedCount(context: Context?, count: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putInt(AUDIO_PERMISSIONS_ASKED_COUNT_KEY, count).apply()
        }

        fun getLocationPermissionsAskedCount(context: Context?): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val count = prefs.getInt(LOCATION_PERMISSIONS_ASKED_COUNT_KEY, 0)
            Timber.d("Location Permissions asked count $count")
            return count
        }

        fun setLocationPermissionsAskedCount(context: Context?, count: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putInt(LOCATION_PERMISSIONS_ASKED_COUNT_KEY, count).apply()
        }

        fun getStoragePermissionsAskedCount(context: Context?): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val count = prefs.getInt(STORAGE_PERMISSIONS_ASKED_COUNT_KEY, 0)
            Timber.d("Storage Permissions asked count $count")
            return count
        }

        fun setStoragePermissionsAskedCount(context: Context?, count: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putInt(STORAGE_PERMISSIONS_ASKED_COUNT_KEY, count).apply()
        }

        fun hasBackupRun(context: Context?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // False until setBackupHasRun stores true.
            return prefs.getBoolean(BACKUP_HAS_RUN_KEY, false)
        }

        fun setBackupHasRun(context: Context?, hasRun: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(BACKUP_HAS_RUN_KEY, hasRun)
            editor.apply()
        }

        fun getDemoMode(context: Context?): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // The default demo mode depends on the package name, and "myair5" is tested before
            // "zone10". For example, a package containing "zone10e" defaults to DEMO_MODE_ZONE10
            // (6). A stored value always wins over the default.
            val systemModel = ActivityMain.packageNameRef ?: ""
            val demoMode = if (systemModel.contains("myair5")) {
                prefs.getInt(DEMO_MODE_STATE_KEY, DEMO_MODE_MYAIR5)
            } else if (systemModel.contains("zone10")) {
                prefs.getInt(DEMO_MODE_STATE_KEY, DEMO_MODE_ZONE10)
            } else {
                prefs.getInt(DEMO_MODE_STATE_KEY, LEVEL_FIVE)
            }
            Timber.d("Demo Mode $demoMode")
            return demoMode
        }

        fun setDemoMode(context: Context?, demoMode: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putInt(DEMO_MODE_STATE_KEY, demoMode).apply()
        }

        fun setEnergyMonitoringEnabled(context: Context?, enabled: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(ENERGY_MONITORING_ENABLED_KEY, enabled)
            editor.apply()
        }

        fun setGoogleHomeEnabled(context: Context?, enabled: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(GOOGLE_HOME_ENABLED_KEY, enabled)
            editor.apply()
        }

        fun getLastAircon(context: Context?): String? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getString(LAST_AIRCON_KEY, "")
        }

        fun setLastAircon(context: Context?, airconUid: String?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            // A null or empty uid leaves the stored last aircon as it was; the apply() that
            // follows then has nothing to write.
            if (!airconUid.isNullOrEmpty()) {
                editor.putString(LAST_AIRCON_KEY, airconUid)
            }
            editor.apply()
        }

        fun isMirrorModeEnabled(context: Context?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(MIRROR_MODE_ENABLED_KEY, false)
        }

        fun setMirrorModeEnabled(context: Context, enabled: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(MIRROR_MODE_ENABLED_KEY, enabled)
            editor.apply()
            // apply() updates the in-memory preferences straight away, so
            // MirrorModeHandler.update, called next, can read the new flag from preferences.
            KoinJavaComponent.get<MirrorModeHandler>(MirrorModeHandler::class.java).update(context)
        }

        fun getNextFilterCleanReminderDate(context: Context?): Long {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Returns 0L when no reminder date has been stored.
            return prefs.getLong(NEXT_FILTER_CLEAN_REMINDER_KEY, 0L)
        }

        fun setNextFilterCleanReminderDate(context: Context?, dateInMillis: Long) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putLong(NEXT_FILTER_CLEAN_REMINDER_KEY, dateInMillis)
            editor.apply()
        }

        fun isNotificationsRequested(context: Context?): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATIONS_REQUESTED_KEY, false)
        }

        fun setNotificationsRequested(context: Context?, requested: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(NOTIFICATIONS_REQUESTED_KEY, requested)
                .apply()
        }

        fun getOneTimeShowPreLoadingScreen(context: Context?): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Both counters, this one and ShowTspNeedUpdatePopupKey, default to 0 and store the
            // value given without checking it.
            return prefs.getInt("OneTimeShowPreLoadingScreenKey", 0)
        }

        fun setOneTimeShowPreLoadingScreen(context: Context?, value: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putInt("OneTimeShowPreLoadingScreenKey", value)
            editor.apply()
        }

        fun getShowTspNeedUpdatePopup(context: Context?): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getInt("ShowTspNeedUpdatePopupKey", 0)
        }

        fun setShowTspNeedUpdatePopup(context: Context?, value: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putInt("ShowTspNeedUpdatePopupKey", value)
            editor.apply()
        }

        fun isAppStartWithAircon(context: Context?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Each start-with flag is false until set, and the three flags are stored
            // independently of each other.
            return prefs.getBoolean(APP_START_WITH_AIRCON_KEY, false)
        }

        fun setAppStartWithAircon(context: Context?, enabled: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(APP_START_WITH_AIRCON_KEY, enabled)
            editor.apply()
        }

        fun isAppStartWithLights(context: Context?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(APP_START_WITH_LIGHTS_KEY, false)
        }

        fun setAppStartWithLights(context: Context?, enabled: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(APP_START_WITH_LIGHTS_KEY, enabled)
            editor.apply()
        }

        fun isAppStartWithThings(context: Context?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(APP_START_WITH_THINGS_KEY, false)
        }

        fun setAppStartWithThings(context: Context?, enabled: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(APP_START_WITH_THINGS_KEY, enabled)
            editor.apply()
        }

        fun getDeviceNickname(context: Context?): String? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // A missing nickname reads as an empty string, and a null passed to the setter is
            // stored as given.
            return prefs.getString(DEVICE_NICKNAME_KEY, "")
        }

        fun setDeviceNickname(context: Context?, nickname: String?) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putString(DEVICE_NICKNAME_KEY, nickname)
            editor.apply()
        }

        fun isVamsSensorEnabled(context: Context?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // The sensor counts as enabled until switched off. The operation mode below defaults
            // to 1.
            return prefs.getBoolean(VAMS_SENSOR_ENABLED_KEY, true)
        }

        fun setVamsSensorEnabled(context: Context?, enabled: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(VAMS_SENSOR_ENABLED_KEY, enabled)
            editor.apply()
        }

        fun getVamsOperationMode(context: Context?): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getInt(VAMS_OPERATION_MODE_KEY, 1)
        }

        @JvmStatic
        fun setVamsOperationMode(context: Context?, operationMode: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putInt(VAMS_OPERATION_MODE_KEY, operationMode)
            editor.apply()
        }

        fun isWhiteGloveActive(context: Context?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // The active flag defaults to false and the notice count below defaults to 0; both
            // reads are logged.
            val active = prefs.getBoolean(WHITE_GLOVE_ACTIVE_FLAG_KEY, false)
            Timber.d("White glove active flag $active")
            return active
        }

        fun setWhiteGloveActive(context: Context?, active: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putBoolean(WHITE_GLOVE_ACTIVE_FLAG_KEY, active).apply()
        }

        fun getWhiteGloveNoticeCount(context: Context?): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val count = prefs.getInt(WHITE_GLOVE_COUNT_NOTICE_KEY, 0)
            Timber.d("White glove notice count $count")
            return count
        }

        @JvmStatic
        fun setWhiteGloveNoticeCount(context: Context?, count: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putInt(WHITE_GLOVE_COUNT_NOTICE_KEY, count).apply()
        }

        fun isQuietNightModeCancelled(context: Context?, airconUid: String): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Reads the per-aircon key written by the instance method setQuietNightModeCancelled,
            // which is false until set.
            return prefs.getBoolean(QUIET_NIGHT_MODE_CANCELLED_KEY + airconUid, false)
        }

        fun getScenesFavs(context: Context): String? {
            // The file is read only while the cache is null. When the key is absent the default is
            // "s1,s2". A stored empty string counts as present, so after every favourite is
            // removed the default does not come back.
            if (scenesFavs == null) {
                val sharedPreferences = context.getSharedPreferences(SCENES_FAVOURITES_ACTIVITY_KEY, Context.MODE_PRIVATE)
                scenesFavs = sharedPreferences.getString(SCENES_FAV_KEY, "s1,s2")
            }
            Timber.d("scenes favs $scenesFavs")
            return scenesFavs
        }

        fun containsSceneFav(context: Context, sceneId: String?): Boolean {
            val favs = getScenesFavs(context)!!
            // Splitting on commas also trims the spaces beside them; trailing empty parts are
            // dropped and the loop skips empty parts in the middle. For example, "s1, s2,,s3,"
            // gives s1, s2 and s3.
            val ss = Regex("\\s*,\\s*").split(favs, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            val favourites = ArrayList<String>()
            for (scene in ss) {
                if (scene.isNotEmpty()) {
                    favourites.add(scene)
                }
            }
            return favourites.contains(sceneId)
        }

        // Adds or removes a favourite scene; at most four favourites are kept.
        fun toggleSceneFav(context: Context, sceneId: String?): Boolean {
            // Parses the favourites the same way containsSceneFav does, then either removes the id
            // or adds it, and saves the result as a comma-separated string.
            val favs = getScenesFavs(context)!!
            val ss = Regex("\\s*,\\s*").split(favs, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            val favourites = ArrayList<String>()
            for (scene in ss) {
                if (scene.isNotEmpty()) {
                    favourites.add(scene)
                }
            }
            if (favourites.contains(sceneId)) {
                favourites.remove(sceneId)
                val builder = StringBuilder()
                var hasItems = false
                for (favourite in favourites) {
                    builder.append(favourite)
                    builder.append(",")
                    hasItems = true
                }
                // The last trailing comma is removed. When nothing is left, an empty string is
                // saved; for example, removing "s1" from "s1" saves "".
                val updatedFavs =
                    (if (hasItems) StringBuilder(builder.substring(0, builder.length - 1)) else builder).toString()
                saveScenesFavs(context, updatedFavs)
            } else {
                // Adding is refused once four or more favourites are stored; false means nothing
                // changed.
                if (favourites.size >= 4) {
                    return false
                }
                // A null id cannot be added, so false is returned without saving anything.
                favourites.add(sceneId ?: return false)
                val builder = StringBuilder()
                for (favourite in favourites) {
                    builder.append(favourite)
                    builder.append(",")
                }
                // The list has at least the new id here, so there is always a trailing comma to
                // cut. For example, adding "s3" to "s1,s2" saves "s1,s2,s3".
                val updatedFavs = StringBuilder(builder.substring(0, builder.length - 1)).toString()
                saveScenesFavs(context, updatedFavs)
            }
            return true
        }
    }
}
