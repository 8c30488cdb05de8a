/*
 * Gson-mapped import record for locks that converts into the app's LockData.
 */
package com.renrilin.advantage.locks.firestoremodel

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.locks.model.AccountStatus
import com.renrilin.advantage.locks.model.LockData

data class FireStoreLocksImport(
    @SerializedName("accountStatus")
    var accountStatus: AccountStatus? = AccountStatus.OFFLINE,
    @SerializedName("locks")
    var locks: ArrayList<LockDataImport>? = arrayListOf(),
    @SerializedName("tspId")
    var tspId: String = ""
) {
    /**
     * A null status gives an offline, empty result and drops the locks. Null locks become an empty
     * list, entries that convert to null are skipped, and tspId is not carried over.
     */
    fun toLockData(): LockData {
        return LockData(
            accountStatus ?: return LockData(AccountStatus.OFFLINE, emptyList()),
            locks?.mapNotNull { it.toLockData() } ?: emptyList(),
        )
    }
}
