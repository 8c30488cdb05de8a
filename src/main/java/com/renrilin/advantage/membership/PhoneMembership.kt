/*
 * Mirrors the membership status carried by the system listener's model into
 * membershipStatusSubject, publishing only when the status differs from the previous one. The
 * serial and redeem operations keep the failing defaults from MembershipBase.
 */
package com.renrilin.advantage.membership

import app.di2.TaggedLogger
import app.di2.subscribeObservableIo
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.systemlistener.SystemListener
import com.renrilin.advantage.systemlistener.model.SystemListenerModel

class PhoneMembership(systemListener: SystemListener) : MembershipBase() {

    init {
        logDebug("init")
        // With the feature off nothing subscribes, so membershipStatusSubject never receives a
        // value from this class.
        if (AppUtils.isFeatureEnabled(AppUtils.Feature.MY_MEMBERSHIP)) {

            systemListener.modelSubject
                .map { extractMembershipStatus(it) }
                .distinctUntilChanged()
                .subscribeObservableIo { membershipStatus ->
                    publishStatus(membershipStatus)
                }
        }
    }

    private fun extractMembershipStatus(model: SystemListenerModel): MembershipStatus =
        model.membershipStatus

    private fun publishStatus(membershipStatus: MembershipStatus) {
        membershipStatusSubject.onNext(membershipStatus)
    }

    private fun logDebug(message: Any) {
        TaggedLogger(TAG).logMessage("$message")
    }

    companion object {
        private const val TAG = "MembershipRepositoryPhone"
    }
}
