package com.renrilin.advantage.locks.firestoremodel

import b7.c_2
import com.renrilin.advantage.locks.model.AccountStatus
import com.renrilin.advantage.locks.model.LockData

data class FireStoreLocksImport(
    @c_2("accountStatus")
    var accountStatus: AccountStatus? = AccountStatus.OFFLINE,
    @c_2("locks")
    var locks: ArrayList<LockDataImport>? = arrayListOf(),
    @c_2("tspId")
    var tspId: String = ""
) {
    /**
     * A null accountStatus gives OFFLINE with no locks, even when locks is set. Entries that map
     * to null are dropped.
     */
    fun toLockData(): LockData {
        return LockData(
            accountStatus ?: return LockData(AccountStatus.OFFLINE, emptyList()),
            locks?.mapNotNull { it.toLockData() } ?: emptyList(),
        )
    }
}
