package com.renrilin.advantage.locks.firestoremodel

import b7.c_2
import com.renrilin.advantage.membership.model.MembershipStatus

/**
 * A document without a status field maps to NotAMember.
 */
data class FireStoreRegistrationImport(
    @c_2("status")
    var status: MembershipStatus = MembershipStatus.NotAMember
) {

    fun data(): Registration {
        return Registration(
            status = status
        )
    }
}
