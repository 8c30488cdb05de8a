/*
 * Keeps local backups of a system's master data and turns them into readable summaries. A
 * BackupDataList maps a backup id to a BackupGroup, and removeBackup and findBackupConfig look up
 * a group's configs by the id that a HardwareConfig generates. Each config's JSON is kept apart in
 * SharedPreferencesStore under its preferenceName, and ensureMasterDataJson loads it only when
 * needed. saveBackup finds or creates the config for the current hardware, writes the JSON and the
 * list, and keeps a group within MAX_CONFIGS by evicting the oldest entry through removeBackup.
 * summarizeBackup parses the stored JSON into plain text with fixed section headers, and
 * formatSummary in the companion styles the text by searching for those same headers.
 */
package com.renrilin.advantage

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.renrilin.advantage.data.BackupConfig
import com.renrilin.advantage.data.BackupDataList
import com.renrilin.advantage.data.BackupGroup
import com.renrilin.advantage.data.HardwareConfig
import com.renrilin.advantage.data.MasterData
import com.renrilin.advantage.myair5.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.koin.java.KoinJavaComponent.get
import java.util.UUID

class BackupFunctions {

    /**
     * Formatting helpers that need no instance. buildSummaryText also writes its header through
     * resolvePrefix, so the header it writes and the one formatSummary searches for are the same
     * string while the mode checks give the same answers.
     */
    companion object SummaryFormatter {
        private val TAG: String = BackupFunctions::class.java.simpleName

        /**
         * Largest number of hardware configs one backup group holds. When a group already has this
         * many, saveBackup evicts the oldest before adding another.
         */
        private const val MAX_CONFIGS: Int = 5

        /**
         * MyAir mode is checked before e-zone mode, so if both checks are true the header is
         * "MyAir:". With neither, it falls back to "Aircon:".
         */
        private fun resolvePrefix(): String {
            return when {
                AppUtils.isMyair5() -> "MyAir:"
                AppUtils.isEzoneMode() -> "e-zone:"
                else -> "Aircon:"
            }
        }

        /**
         * Wraps the summary text and styles the section headers it finds. Aircon, MyLights and
         * MyPlace headers get a colour from resources plus bold, Scenes and Events get bold only,
         * and every "(group)" marker gets italic. Each section header is searched once with
         * indexOf, so only its first occurrence is styled. context is dereferenced only when one
         * of the three coloured headers is found, so a null context is usable only for text
         * without them.
         */
        fun formatSummary(context: Context?, backupSummaryString: String): SpannableStringBuilder {
            val spannableString = SpannableStringBuilder()
            spannableString.append(backupSummaryString)
            val airPos = backupSummaryString.indexOf(resolvePrefix())
            val lightPos = backupSummaryString.indexOf("MyLights:")
            val thingsPos = backupSummaryString.indexOf("MyPlace:")
            val scenesPos = backupSummaryString.indexOf("Scenes:")
            val eventsPos = backupSummaryString.indexOf("Events:")
            if (airPos > 0) {
                val myAirBlueColor =
                    context!!.resources.getColor(R.color.myair_background)
                spannableString.setSpan(
                    ForegroundColorSpan(myAirBlueColor),
                    airPos, airPos + resolvePrefix().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    airPos, airPos + resolvePrefix().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (lightPos > 0) {
                val myAirBlueColor =
                    context!!.resources.getColor(R.color.mylights_foreground_summary)
                spannableString.setSpan(
                    ForegroundColorSpan(myAirBlueColor),
                    lightPos, lightPos + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    lightPos, lightPos + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (thingsPos > 0) {
                val myThingsColor =
                    context!!.resources.getColor(R.color.mythings_background)
                spannableString.setSpan(
                    ForegroundColorSpan(myThingsColor),
                    thingsPos, thingsPos + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    thingsPos, thingsPos + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (scenesPos > 0) {
                // 7 is the length of both "Scenes:" and "Events:".
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    scenesPos, scenesPos + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (eventsPos > 0) {
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    eventsPos, eventsPos + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Walks every "(group):" marker. The span covers the 7 characters of "(group)" and
            // leaves the colon plain. Searching again from group + 8, just past the colon, always
            // moves forward, and the loop ends when indexOf returns -1. In a string starting
            // "Kitchen (group):" the marker is at 8, so characters 8 to 14 become italic.
            var group = backupSummaryString.indexOf("(group):")
            while (group > 0) {
                spannableString.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    group, group + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                group = backupSummaryString.indexOf("(group):", group + 8)
            }
            return spannableString
        }
    }

    /**
     * One Gson instance is reused for every parse in this class.
     */
    private val gson: Gson = Gson()

    /**
     * Loads a config's JSON from SharedPreferencesStore when needed and stores it on the config,
     * so later calls skip the read. Nothing changes when JSON is already present or when
     * preferenceName is null.
     */
    private fun ensureMasterDataJson(context: Context?, backupConfig: BackupConfig) {
        val sharedPreferencesStore = get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
        if (backupConfig.masterDataBackupJsonString.isNullOrEmpty()) {
            val backupId = backupConfig.preferenceName
            if (backupId != null) {
                backupConfig.masterDataBackupJsonString = sharedPreferencesStore.getBackupData(context, backupId)
            }
        }
    }

    /**
     * Removes one hardware config from its group and deletes its stored JSON. backupConfig, its
     * hardwareConfig and backupId must be non-null, or the !! throws. When the group is missing or
     * has no entry under this hardware id, nothing is removed or deleted.
     */
    fun removeBackup(context: Context?, masterBackupList: BackupDataList, backupConfig: BackupConfig?) {
        val backupId = backupConfig!!.backupId
        val hardwareConfig = backupConfig.hardwareConfig

        // The key is rebuilt from the stored HardwareConfig, so the entry is found only if
        // generateHardwareId gives the key the group holds it under.
        val hardwareId = hardwareConfig!!.generateHardwareId()
        val backupGroup = masterBackupList.backups!![backupId!!]
        if (backupGroup != null) {
            val sharedPreferencesStore = get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
            if (backupGroup.backupConfigs!!.containsKey(hardwareId)) {
                //if only one config for group, remove the group and save master, then delete the backup from shared pref
                //else If there are multiple configs, just remove this one then delete the backup from shared pref
                if (backupGroup.backupConfigs!!.size == 1) {
                    masterBackupList.backups!!.remove(backupId)
                    sharedPreferencesStore.saveBackupDataList(context, masterBackupList)
                } else {
                    backupGroup.backupConfigs!!.remove(hardwareId)
                }

                // Runs in both branches, so the stored JSON is deleted whether the whole group or
                // only this entry was removed.
                sharedPreferencesStore.deleteBackupData(context, backupConfig.preferenceName)
            }
        }
    }

    /**
     * Loads the JSON if needed, parses it and builds the plain summary. JSON that is missing or
     * unparsable yields an empty string, because parsing then returns null and buildSummaryText
     * returns "" for null.
     */
    fun summarizeBackup(context: Context?, sourceDataBackup: BackupConfig): String {
        ensureMasterDataJson(context, sourceDataBackup)
        val masterData = parseMasterData(sourceDataBackup)
        return buildSummaryText(context, masterData)
    }

    /**
     * Sections come in a fixed order: aircons, MyLights, MyPlace, Scenes, Events. Each is written
     * only when its main map is non-empty, and each after the aircons is preceded by "\n\n" even
     * when nothing came before it. Null master data gives "", and a null map or order list throws
     * at its !!. In MyAir mode, one aircon with zones Living and Bed plus a light group Kitchen
     * holding Lamp gives "MyAir:\nZone names:\nLiving, Bed\n\nMyLights:\nKitchen (group):\nLamp".
     */
    fun buildSummaryText(context: Context?, masterData: MasterData?): String {
        var systemString: String
        val builder = StringBuilder()
        if (masterData != null) {
            if (masterData.aircons.isNotEmpty()) {
                // Add header
                systemString = """
                    ${resolvePrefix()}
                    
                """.trimIndent()
                // The raw string above trims to the prefix plus one newline, for example
                // "MyAir:\n", so the zone lines start on the next line.
                builder.append(systemString)
                // Keys are sorted so aircons appear in a stable order, with a null key first.
                val airconList = ArrayList(masterData.aircons.keys)
                if (airconList.size > 1) {
                    airconList.sortWith(nullsFirst(naturalOrder()))
                }
                var firstAircon = true
                for (acKey in airconList) {
                    val aircon = masterData.aircons[acKey]
                    if (aircon != null) {
                        if (firstAircon) {
                            firstAircon = false
                        } else {
                            builder.append("\n\n")
                        }
                        // The name line depends on the key count, so it appears whenever there are
                        // several keys, even if some of them map to null.
                        if (airconList.size > 1) {
                            systemString = "Aircon name: ${aircon.info.name}\n"
                            builder.append(systemString)
                        }
                        // Zones are listed in the map's own iteration order, unsorted, joined by
                        // ", ". zones!! throws if an aircon has no zone map.
                        builder.append("Zone names:\n")
                        var zoneHeadingSet = false
                        for (zsKey in aircon.zones!!.keys) {
                            val zoneData = aircon.zones!![zsKey]
                            if (zoneData != null) {
                                if (zoneHeadingSet) {
                                    builder.append(", ")
                                } else {
                                    zoneHeadingSet = true
                                }

                                builder.append(zoneData.name)
                            }
                        }
                    }
                }
            }

            // add myLights
            if (masterData.myLights.lights!!.size > 0) {
                // Groups are walked in groupsOrder, and keys with no matching group are skipped.
                // Groups are separated by a single newline, and each heading is followed by that
                // group's lights on one line.
                builder.append("\n\n")
                builder.append("MyLights:\n")
                var firstLight = true
                for (groupKey in masterData.myLights.groupsOrder!!) {
                    val group = masterData.myLights.groups!![groupKey]
                    if (group != null) {
                        if (firstLight) {
                            firstLight = false
                        } else {
                            builder.append("\n")
                        }

                        builder.append(group.name)
                        builder.append(" (group):\n")
                        // An empty lightsOrder prints "[empty]". A non-empty order whose keys all
                        // miss in lights prints nothing after the heading.
                        if (group.lightsOrder!!.size > 0) {
                            var firstLightInGroup = true
                            for (lightKey in group.lightsOrder!!) {
                                val light = masterData.myLights.lights!![lightKey]
                                if (light != null) {
                                    if (firstLightInGroup) {
                                        firstLightInGroup = false
                                    } else {
                                        builder.append(", ")
                                    }

                                    builder.append(light.name)
                                }
                            }
                        } else {
                            builder.append("[empty]")
                        }
                    }
                }
            }

            // add myPlace Things
            if (masterData.myThings.things!!.size > 0) {
                // Uses the same layout as MyLights, with each group's things taken from its
                // thingsOrder.
                builder.append("\n\n")
                builder.append("MyPlace:\n")
                var firstGroup = true
                for (groupKey in masterData.myThings.groupsOrder!!) {
                    val group = masterData.myThings.groups!![groupKey]
                    if (group != null) {
                        if (firstGroup) {
                            firstGroup = false
                        } else {
                            builder.append("\n")
                        }
                        builder.append(group.name)
                        builder.append(" (group):\n")
                        if (group.thingsOrder!!.size > 0) {
                            var firstThing = true
                            for (thingKey in group.thingsOrder!!) {
                                val thing = masterData.myThings.things!![thingKey]
                                if (thing != null) {
                                    if (firstThing) {
                                        firstThing = false
                                    } else {
                                        builder.append(", ")
                                    }
                                    builder.append(thing.name)
                                }
                            }
                        } else {
                            builder.append("[empty]")
                        }
                    }
                }
            }

            // add scenes
            if (masterData.myScenes.scenes!!.size > 0) {
                // Scene names follow scenesOrder on one line, joined by ", ". A null key in
                // scenesOrder throws at skey!!.
                builder.append("\n\n")
                builder.append("Scenes:\n")
                var firstScene = true
                for (skey in masterData.myScenes.scenesOrder!!) {
                    // Keys of three characters or fewer are skipped.
                    if (skey!!.length > 3) {
                        val scene = masterData.myScenes.getScene(skey)
                        if (scene != null) {
                            if (firstScene) {
                                firstScene = false
                            } else {
                                builder.append(", ")
                            }

                            builder.append(scene.name)
                        }
                    }
                }
            }

            // add Events
            if (masterData.myMonitors.monitors!!.size > 0) {
                // Monitor names follow monitorsOrder on one comma-separated line. Keys for which
                // getMonitor returns null are skipped.
                builder.append("\n\n")
                builder.append("Events:\n")
                var firstMonitor = true
                for (mkey in masterData.myMonitors.monitorsOrder!!) {
                    val monitor = masterData.myMonitors.getMonitor(mkey)
                    if (monitor != null) {
                        if (firstMonitor) {
                            firstMonitor = false
                        } else {
                            builder.append(", ")
                        }
                        builder.append(monitor.name)
                    }
                }
            }
        }

        return builder.toString()
    }

    /**
     * Returns null when the JSON is malformed, because the JsonSyntaxException is printed and not
     * rethrown. It also returns null when the JSON is null, since Gson returns null for null
     * input.
     */
    fun parseMasterData(sourceDataBackup: BackupConfig): MasterData? {
        var masterData: MasterData? = null
        try {
            masterData = gson.fromJson(sourceDataBackup.masterDataBackupJsonString, MasterData::class.java)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return masterData
    }

    /**
     * Finds the stored config for this system's backup id and the hardware described by
     * sourceMasterData, and loads its JSON before returning it. backupId must be non-null, or the
     * !! throws. A null result means there is no group, or no config under that hardware key.
     */
    fun findBackupConfig(context: Context?, masterBackupList: BackupDataList, sourceMasterData: MasterData): BackupConfig? {
        val backupId = sourceMasterData.system.backupId
        val backupGroup = masterBackupList.backups!![backupId!!]

        if (backupGroup != null) {
            // a backup group exists for this backup id; look for the config matching this hardware
            val hardwareConfig = HardwareConfig()
            // The key is rebuilt from the live master data, so a config matches only if
            // generateHardwareId yields the same key it was filed under.
            hardwareConfig.updateFromMasterData(sourceMasterData)
            val hardwareKey = hardwareConfig.generateHardwareId()
            val backupConfig = backupGroup.backupConfigs!![hardwareKey]
            if (backupConfig != null) {
                ensureMasterDataJson(context, backupConfig)
                return backupConfig
            }
        }
        return null
    }

    /**
     * Save the master data in a local backup.
     * If a backup for this system and hardware exists, overwrite it unless its json is unchanged; otherwise create a new one.
     * Returns false when nothing was saved.
     */
    fun saveBackup(context: Context, masterBackupList: BackupDataList, sourceMasterData: MasterData): Boolean {
        // Without a backup id there is no group to file the backup under, so nothing is saved and
        // false is returned.
        if (sourceMasterData.system.backupId != null) {
            // Only an explicit false clears the aircons, and null leaves them. The clear is made
            // on the caller's own object before anything below reads it.
            if (sourceMasterData.system.hasAircons != null && !sourceMasterData.system.hasAircons!!)
                sourceMasterData.aircons.clear()
            val backupConfig = findBackupConfig(context, masterBackupList, sourceMasterData)
            val sharedPreferencesStore = get<SharedPreferencesStore>(SharedPreferencesStore::class.java)
            if (backupConfig != null) {
                // The comparison JSON is built from an object passed through clearDataForBackup.
                // An identical stored string means the backup is current, so nothing is written.
                val jsonSource = MasterData()
                jsonSource.update(sourceMasterData, null)
                jsonSource.clearDataForBackup()
                val json = jsonSource.generateJSONStringForExport()

                val existingJson = backupConfig.masterDataBackupJsonString
                if (existingJson != null) {
                    if (existingJson == json) {
                        return false // existing backup is current
                    }
                }

                // if we reach here, we assume we need to update the existing backup
                backupConfig.masterDataBackupJsonString = json
                backupConfig.systemName = sourceMasterData.system.name
                backupConfig.lastUpdated = System.currentTimeMillis()
                // Writes under the existing preferenceName, replacing the old JSON, then saves the
                // list so the new systemName and lastUpdated persist.
                sharedPreferencesStore.saveBackupData(context, backupConfig.preferenceName, json)
                sharedPreferencesStore.saveBackupDataList(context, masterBackupList)

            } else {
                // there is no backup yet for this system, so create a new one.
                val newBackupConfig = BackupConfig()
                val hardwareConfig = HardwareConfig()
                newBackupConfig.hardwareConfig = hardwareConfig
                hardwareConfig.updateFromMasterData(sourceMasterData)

                val systemData = sourceMasterData.system
                newBackupConfig.backupId = systemData.backupId
                newBackupConfig.systemName = systemData.name
                newBackupConfig.lastUpdated = System.currentTimeMillis()
                // Each new config gets a storage name made of the backup id, an underscore and a
                // random UUID, so configs of one system do not share stored JSON.
                val backupConfigTag = sourceMasterData.system.backupId + "_" + UUID.randomUUID()
                newBackupConfig.preferenceName = backupConfigTag
                newBackupConfig.masterDataBackupJsonString = sourceMasterData.generateJSONStringForExport()
                newBackupConfig.updateSummary(sourceMasterData)

                // The JSON is stored under the new name first; the list saved at the end refers to
                // it through preferenceName.
                sharedPreferencesStore.saveBackupData(context,
                    newBackupConfig.preferenceName,
                    newBackupConfig.masterDataBackupJsonString
                )

                var backupGroup = masterBackupList.backups!![newBackupConfig.backupId!!]
                if (backupGroup == null) {
                    backupGroup = BackupGroup()
                    masterBackupList.add(newBackupConfig.backupId!!, backupGroup)
                } else {
                    // A full group evicts its oldest config first: sorting by lastUpdated
                    // ascending and then reversing puts the oldest last. With times 10, 20, 30, 40
                    // and 50, the config at 10 is removed and the new one is added, so the group
                    // stays at five. A config with a null lastUpdated sorts first, so it is
                    // evicted before any dated one.
                    if (backupGroup.backupConfigs!!.size >= MAX_CONFIGS) { // max number of backups for one system
                        val backupConfigList = ArrayList(backupGroup.backupConfigs!!.values)
                        if (backupConfigList.size > 1) backupConfigList.sortBy { it?.lastUpdated }
                        backupConfigList.reverse()
                        // removeBackup also deletes the evicted config's stored JSON. Because the
                        // group holds at least five entries here, it takes out only that entry,
                        // never the whole group.
                        removeBackup(context, masterBackupList, backupConfigList[backupConfigList.size - 1])
                    }
                }
                // The group here is either fetched from masterBackupList or was just added to it.
                // Saving the list afterwards therefore persists both the new config and any
                // eviction.
                backupGroup.add(newBackupConfig)
                sharedPreferencesStore.saveBackupDataList(context, masterBackupList)
            }
            // Reached only after a write, whether an existing backup changed or a new one was
            // created.
            return true
        }
        return false
    }
}
