/*
 * Gson model of one entry in the backup index. It holds the entry's id, name, time, preference key
 * and the hardware it was taken from, with a summary text built from the backed-up state by
 * BackupFunctions.
 */
package com.renrilin.advantage.data

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.BackupFunctions

/** One stored backup of a system: the JSON lives in preferences under [preferenceName]. */
class BackupConfig {
    @SerializedName("backupId")
    var backupId: String? = null

    @SerializedName("systemName")
    var systemName: String? = null

    @SerializedName("lastUpdated")
    var lastUpdated: Long? = null

    @SerializedName("preferenceName")
    var preferenceName: String? = null

    /**
     * BackupGroup keys this entry by its hardware id, so hardwareConfig must be set before the
     * entry is added there.
     */
    @SerializedName("hardwareConfig")
    var hardwareConfig: HardwareConfig? = null

    @SerializedName("summary")
    var summary: String? = null

    /** Kept out of the list's JSON: it is stored on its own under [preferenceName]. */
    @Transient
    var masterDataBackupJsonString: String? = null

    fun updateSummary(masterData: MasterData) {
        summary = BackupFunctions().buildSummaryText(null, masterData)
    }
}
