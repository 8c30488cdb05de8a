/*
 * Holds a membership status, which is NotAMember when none is given.
 */
package com.renrilin.advantage.locks.firestoremodel

import com.renrilin.advantage.membership.model.MembershipStatus

data class Registration(
    val status: MembershipStatus = MembershipStatus.NotAMember
)
