/*
 * Merges error strings from fireAuth with debug strings from firebaseComms. It drops any string
 * equal to the one just before it and re-emits the rest through statusSubject.
 */
package app.connectivity

import app.di2.TaggedLogger
import app.di2.subscribeObservableMain
import app.firebase.FireAuth
import com.renrilin.advantage.FirebaseComms
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RemoteAccessMonitor(fireAuth: FireAuth, firebaseComms: FirebaseComms) {

    /**
     * A PublishSubject keeps no history, so a subscriber sees only the statuses emitted after it
     * subscribes.
     */
    val statusSubject: PublishSubject<String> = PublishSubject.create()

    init {
        subscribeObservableMain(
                Observable.merge<String>(
                        fireAuth.getErrorSubject(),
                        firebaseComms.debugSubject).distinctUntilChanged()
        ) {
            publishStatus(it)
        }
    }

    private fun publishStatus(status: String) {
        statusSubject.onNext(status)
    }

    private fun logStatus(message: String) {
        val logger = TaggedLogger("RemoteAccessStatusCode")
        logger.logMessage(message)
    }
}
