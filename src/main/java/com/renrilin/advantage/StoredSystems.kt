package com.renrilin.advantage

import android.content.Context
import android.preference.PreferenceManager
import com.renrilin.advantage.data.StoredSystem
import com.renrilin.advantage.data.SystemData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.koin.java.KoinJavaComponent
import timber.log.Timber

// It is a Singleton and should only be accessed through getInstance
class StoredSystems private constructor(context: Context) {
    /**
     * The whole mac-to-system map is stored as one JSON string under this key.
     */
    private val preferenceKey = "remote_pairs"
    private var systems: HashMap<String?, StoredSystem?>? = HashMap()

    private val settings: HardwareDetector = KoinJavaComponent.get(HardwareDetector::class.java)

    /**
     * Rewrites the full map each time. apply() writes asynchronously. The lock is re-entrant, so
     * callers holding it can call this.
     */
    private fun save(context: Context?) {
        synchronized(StoredSystems::class.java) {
            val sp = PreferenceManager.getDefaultSharedPreferences(context)
            val spe = sp.edit()
            val gson = Gson()
            val json = gson.toJson(systems)
            spe.putString(preferenceKey, json)
            spe.apply()
            Timber.d("saveRemoteSystems - number of systems is " + systems!!.size)
        }
    }

    /**
     * Adds a new system to the list.
     * If the mac details don't exist it is added.
     * If it already exists and the details are new then they are updated
     * If it already exists and the details are not new then nothing is done
     *
     * @return true if a new system was added
     */
    fun addSystem(context: Context?, ip: String?, dataSystem: SystemData?): Boolean {
        if (settings.isAaServiceInstalled()) {
            // if aaservice installed we don't keep a cached list of online systems.
            return false
        }
        // Incomplete data is rejected rather than stored as a partial entry.
        if (dataSystem?.mid == null || dataSystem.name == null || ip == null || dataSystem.myAppRev == null) {
            Timber.d("Trying to store a corrupt dataSystem.")
            return false
        }
        var majorRev = 0
        // The major revision is the text before the first '.', for example "14.2" gives 14. No
        // dot, a leading dot or a non-numeric prefix leaves 0, which counts as old.
        val ndx = dataSystem.myAppRev!!.indexOf(".")
        if (ndx > 0) {
            try {
                majorRev = dataSystem.myAppRev!!.substring(0, ndx).toInt()
            } catch (nfe: NumberFormatException) {
                //NOP
            }
        }
        // for new android app connected to an old anywair system then don't add remote id key
        val rid = if (AppUtils.isAnywair()) {
            dataSystem.rid
        } else {
            // Outside Anywair, systems below major revision 13 are stored with an empty remote id.
            if (majorRev >= 13) {
                dataSystem.rid
            } else {
                ""
            }
        }
        val ss = StoredSystem(ip, dataSystem.name, rid, dataSystem.myAppRev)
        return putRemoteSystem(context, dataSystem.mid, ss)
    }

    /**
     * Sticks a remote system with the given id in the map.
     * If the mac details don't exist it is added
     * If it already exists and the details are new then they are updated
     * If it already exists and the details are not new then nothing is done
     *
     * @return true if a new system was added
     */
    fun putRemoteSystem(context: Context?, mac: String?, ss: StoredSystem?): Boolean {
        synchronized(StoredSystems::class.java) {
            if (systems == null) {
                systems = HashMap()
            }
            // For a new mac, any other entry with the same non-empty rid is removed first, so each
            // rid belongs to one mac. Keys are iterated over a copy so removal is allowed.
            if (!systems!!.containsKey(mac)) {
                // if the remote id is already stored, then remove it as this id is now associated with a new mac
                for (thisMac in ArrayList(systems!!.keys)) {
                    val sys = systems!![thisMac]
                    if (!ss!!.rid.isNullOrEmpty() && (sys!!.rid != null) && (sys.rid == ss.rid)) {
                        systems!!.remove(thisMac)
                    }
                }
                // limit the number of remote systems stored
                if (systems!!.size > 10) return false
                systems!![mac] = ss
                save(context)
                return true
            } else {
                val storedSystem = systems!![mac]
                // For a known mac, the map is saved only if compareAndUpdate reports a change. The
                // result is still false.
                if (storedSystem!!.compareAndUpdate(ss!!)) {
                    save(context)
                }
            }
        }
        return false
    }

    fun clearSystems(context: Context?) {
        synchronized(StoredSystems::class.java) {
            systems!!.clear()
            save(context)
        }
    }

    /**
     * HashMap order is not insertion order, so "first" is whichever key iterates first. Returns
     * null when the map is empty.
     */
    val firstSystem: StoredSystem?
        get() = synchronized(StoredSystems::class.java) {
            for (mac in systems!!.keys) {
                return systems!![mac]
            }
            null
        }

    fun countRemoteSystems(): Int {
        var total = 0
        synchronized(StoredSystems::class.java) {
            for (mac in systems!!.keys) {
                val ss = systems!![mac]
                // Only entries with a non-empty rid count, so entries stored with an empty rid are
                // excluded.
                if (!ss!!.rid.isNullOrEmpty()) {
                    total++
                }
            }
            Timber.d("Number of remote systems is $total")
            return total
        }
    }

    fun getSystemCount(): Int {
        synchronized(StoredSystems::class.java) {
            return systems!!.size
        }
    }

    // This creates and returns a copy of the data
    val systemsCopy: HashMap<String?, StoredSystem?>
        get() {
            synchronized(StoredSystems::class.java) {
                // The map is new, but the StoredSystem values are shared with the live map.
                return HashMap(systems)
            }
        }

    // Restores system from saved shared preference
    fun load(context: Context) {
        synchronized(StoredSystems::class.java) {
            // With aaService installed, nothing is restored and the saved JSON is left untouched.
            if (settings.isAaServiceInstalled()) {
                // don't load up any saved systems when aa service is installed
                systems = HashMap()
            } else {
                val sp = PreferenceManager.getDefaultSharedPreferences(context)
                var json: String? = ""
                try {
                    // A non-string value under the key leaves json as "". Gson then returns null,
                    // which gives an empty map.
                    json = sp.getString(preferenceKey, "")
                } catch (e: ClassCastException) {
                    e.printStackTrace()
                }
                val type = object : TypeToken<HashMap<String?, StoredSystem?>?>() {}.getType()
                var map: HashMap<String?, StoredSystem?>? = null
                try {
                    val gson = Gson()
                    map = gson.fromJson(json, type)
                } catch (cce: ClassCastException) {
                    AppUtils.logFatalError(
                        cce,
                        "Failed to parse remote system key pair json string from preference"
                    )
                    map = null
                } catch (jse: JsonSyntaxException) {
                    AppUtils.logFatalError(
                        jse,
                        "Failed to parse remote system key pair json string from preference"
                    )
                    map = null
                }
                // if no systems saved, then initialise to an empty list
                if (map == null || map.size == 0) {
                    systems = HashMap()
                } else {
                    // Restore saved systems one at a time
                    for (mac in map.keys) {
                        if (mac != null && mac.length > 0 && map[mac]!!.ip != null) {
                            putRemoteSystem(context, mac, map[mac])
                        }
                    }
                    save(context)
                }
            }
        }
    }

    fun removeSystem(context: Context, idToRemove: String) {
        synchronized(StoredSystems::class.java) {
            if (systems!!.containsKey(idToRemove)) {
                systems!!.remove(idToRemove)
                save(context)
            } else {
                Timber.d("Trying to remove a mac that doesn't exist")
            }
        }
    }

    fun updateSystem(context: Context?, dataSystem: SystemData) {
        // ip is null here. Only a mid already in the map is updated; unknown mids are ignored.
        val ss = StoredSystem(null, dataSystem.name, dataSystem.rid, dataSystem.myAppRev)

        synchronized(StoredSystems::class.java) {
            if (systems != null) {
                if (systems!!.containsKey(dataSystem.mid)) {
                    val storedSystem = systems!![dataSystem.mid]
                    if (storedSystem!!.compareAndUpdate(ss)) {
                        save(context)
                    }
                }
            }
        }
    }

    companion object {
        private val className: String = StoredSystems::class.java.getName()

        // Start Singleton implementation components
        private var instance: StoredSystems? = null

        // static method to create instance of Singleton class
        fun getInstance(context: Context?): StoredSystems {
            // The first call must pass a non-null context because construction loads saved
            // systems. Later calls ignore the argument.
            if (instance == null) {
                synchronized(StoredSystems::class.java) {
                    if (instance == null) {
                        instance = StoredSystems(context!!.applicationContext)
                    }
                }
            }
            return instance!!
        }
        // End of Singleton implementation components
    }

    init {
        // This runs after the property initialisers above, so systems and settings are ready when
        // load runs.
        load(context)
    }
}
