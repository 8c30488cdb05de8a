/*
 * Holds the membership state shared by the phone and TSP subclasses: a replaying status subject, a
 * non-replaying allowed signal, and default operations that fail.
 */
package com.renrilin.advantage.membership

import app.di2.subscribeObservableIo
import com.renrilin.advantage.membership.model.HueBridgeSerialNumberStatus
import com.renrilin.advantage.membership.model.MembershipStatus
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

abstract class MembershipBase {
    /**
     * BehaviorSubject replays the latest status to each new subscriber, and every update is also
     * logged.
     */
    val membershipStatusSubject: BehaviorSubject<MembershipStatus> =
        BehaviorSubject.create<MembershipStatus>().also { behaviorSubject ->
            behaviorSubject.subscribeObservableIo {
                Timber.d("membershipStatusSubject updated to $it")
            }
        }

    val allowedSubject = PublishSubject.create<Boolean>()

    /**
     * Both defaults return an error Single, and TspMembership overrides both of them.
     */
    open fun validateHueBridgeSerial(hueBridgeId: String): Single<HueBridgeSerialNumberStatus> {
        return Single.error(Throwable("This should never run on a phone"))
    }

    open fun redeemCode(code: String): Single<String> {
        return Single.error(Throwable("This should never run on a phone"))
    }
}
