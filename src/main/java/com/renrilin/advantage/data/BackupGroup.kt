/*
 * Maps hardware ids to the backups of one system.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName

/** The backups of one system (backupId), one a hardware id. */
class BackupGroup {
    @SerializedName("backupConfigs")
    var backupConfigs: HashMap<String, BackupConfig?>? = HashMap()

    fun add(backupConfig: BackupConfig) {
        // A backup of the same hardware replaces the earlier one; a backup without hardwareConfig
        // throws.
        backupConfigs!![backupConfig.hardwareConfig!!.generateHardwareId()] = backupConfig
    }
}
