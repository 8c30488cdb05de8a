/*
 * A Gson-mapped registration record whose status falls back to NotAMember; data() copies that
 * status into a Registration.
 */
package com.renrilin.advantage.locks.firestoremodel

import com.google.gson.annotations.SerializedName
import com.renrilin.advantage.membership.model.MembershipStatus

data class FireStoreRegistrationImport(
    @SerializedName("status")
    var status: MembershipStatus = MembershipStatus.NotAMember
) {

    fun data(): Registration {
        return Registration(
            status = status
        )
    }
}
