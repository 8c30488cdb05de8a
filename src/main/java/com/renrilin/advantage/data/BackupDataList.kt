/*
 * Holds the whole backup index as it is read from and written to JSON. set swaps in another list's
 * map, and populateBackupId fills in missing ids after reading.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

/** Every backup kept on this device, grouped by the system's backupId. */
class BackupDataList {
    @SerializedName("backups")
    var backups: HashMap<String, BackupGroup>? = HashMap()

    fun add(backupId: String, backupGroup: BackupGroup) {
        // Replaces any group already stored under backupId.
        backups!![backupId] = backupGroup
    }

    fun set(source: BackupDataList) {
        // Takes the source's map itself rather than a copy; a null map becomes a new empty one.
        backups = source.backups ?: HashMap()
    }

    /** Lists saved before a config carried its backupId get it from their group's key. */
    fun populateBackupId() {
        backups?.forEach { (backupId, group) -> group.backupConfigs?.values?.forEach { it?.backupId = it?.backupId ?: backupId } }
    }
}
