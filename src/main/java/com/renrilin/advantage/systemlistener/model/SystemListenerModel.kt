/*
 * Immutable snapshot of a listener's id, system name, allowed devices and membership, defaulting
 * to empty values and non-member status.
 */
package com.renrilin.advantage.systemlistener.model

import com.renrilin.advantage.locks.model.AllowedDevice
import com.renrilin.advantage.membership.model.MembershipStatus

data class SystemListenerModel(
    val rid: String = "",
    val systemName: String = "",
    val allowedDevice: Set<AllowedDevice> = emptySet(),
    val membershipStatus: MembershipStatus = MembershipStatus.NotAMember
)
