/*
 * The constant names are the stored status values, so they must keep their exact spelling.
 */
package com.renrilin.advantage.membership.model

/** Membership as stored in Firestore `allowedAccessList/{tspId}.status` and the tablet JSON. */
enum class MembershipStatus {
    ActiveMember,
    NotAMember,
    Expired,
    Offline
}
