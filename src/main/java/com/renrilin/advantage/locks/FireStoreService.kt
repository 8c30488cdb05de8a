/*
 * Watches Firestore documents for a membership, a team's lock summary, each camera and each lock,
 * and turns every snapshot or error into an emission on the matching PublishSubject. Callers
 * subscribe to the subjects first, because a PublishSubject does not replay earlier values, and
 * then call the update, fetch or add methods. Each of those methods removes the earlier
 * registrations of its kind before adding new ones, so only one set of each kind stays live.
 * Errors and unparseable documents do not end a stream; they emit a fallback value such as a
 * not-a-member registration, an empty list, or a device object holding only its id and name.
 */
package com.renrilin.advantage.locks

import com.renrilin.advantage.doorbell.models.CameraDataImport
import com.renrilin.advantage.doorbell.models.CameraDetail
import com.renrilin.advantage.locks.firestoremodel.FireStoreRegistrationImport
import com.renrilin.advantage.locks.firestoremodel.LockDataImport
import com.renrilin.advantage.locks.firestoremodel.Registration
import com.renrilin.advantage.locks.model.AllLocksDataImport
import com.renrilin.advantage.locks.model.LockDetail
import com.renrilin.advantage.locks.model.LockDetailImport
import com.renrilin.advantage.membership.model.MembershipStatus
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import io.reactivex.subjects.PublishSubject
import app.di2.TaggedLogger

class FireStoreService(private val firestore: FirebaseFirestore) {

    /**
     * Holds one registration per watched lock document; removeLockListeners clears it so that
     * replaced listeners stop emitting into lockDataSubject.
     */
    private val lockListeners = mutableListOf<ListenerRegistration>()
    private val cameraListeners = mutableListOf<ListenerRegistration>()
    /**
     * Null whenever no membership document is being watched.
     */
    private var membershipListener: ListenerRegistration? = null
    private var allLocksListener: ListenerRegistration? = null


    /**
     * All locks share one stream, so subscribers tell lock events apart by bleMac; the fallback
     * values set bleMac to the configured lock id.
     */
    val lockDataSubject: PublishSubject<LockDataImport> = PublishSubject.create()
    val registrationSubject: PublishSubject<Registration> = PublishSubject.create()
    val cameraSubject: PublishSubject<CameraDataImport> = PublishSubject.create()
    val allLocksSubject: PublishSubject<List<LockDetail>> = PublishSubject.create()
    /**
     * Gets the all-locks document's message, or an empty string when it has none; nothing is
     * emitted here on a listener error.
     */
    val messageSubject: PublishSubject<String> = PublishSubject.create()


    /**
     * One shared fallback instance, emitted whenever the membership document errors or has no
     * data.
     */
    private val notAMemberRegistration: Registration = Registration(MembershipStatus.NotAMember)

    /**
     * Builds a new TaggedLogger on every call.
     */
    private fun log(message: Any) {
        TaggedLogger("FireStoreService").logAny(message)
    }

    /**
     * The empty list goes out before removal so subscribers clear the locks they show; with no
     * listener registered, only the empty list is emitted.
     */
    fun removeAllLocksListener() {
        log("removeAllLocksListener called")
        allLocksSubject.onNext(emptyList())
        allLocksListener?.remove()
        allLocksListener = null
    }

    /**
     * An empty path only stops watching; otherwise the old listener is dropped first, so two
     * membership documents never feed registrationSubject at once.
     */
    fun updateMembershipListener(path: String) {
        removeMembershipListener()
        if (path.isNotEmpty()) {
            addMembershipListener(path)
        }
    }

    /**
     * Watches allowedAccessList/{membershipId}. Parsed data emits fsri.data(), while an error or a
     * document without data emits the not-a-member fallback.
     */
    private fun addMembershipListener(membershipId: String) {
        log("Membership - adding membership listener to $membershipId")
        val ref: DocumentReference =
            firestore.collection("allowedAccessList").document(membershipId)
        this.membershipListener = ref.addSnapshotListener(
            EventListener { snapshot, error ->
                if (error != null) {
                    log("addMembershipListener error")
                    when (error.code) {
                        FirebaseFirestoreException.Code.PERMISSION_DENIED -> log("Membership - Permission denied - nothing to do at the moment")
                        else -> log(error)
                    }
                    // A denied permission and any other error end the same way, as not-a-member.
                    registrationSubject.onNext(notAMemberRegistration)
                } else {
                    if (snapshot?.data != null) {
                        log("Membership - snapshot received")
                        var fsri: FireStoreRegistrationImport? = null
                        // toObject can throw when fields do not map; catching it keeps this
                        // listener alive.
                        try {
                            fsri = snapshot.toObject(FireStoreRegistrationImport::class.java)
                        } catch (e: Exception) {
                            log("Membership - Error parsing the membership data from FireStore")
                        }
                        if (fsri != null) {
                            log("Membership - successfully received membership data")
                            registrationSubject.onNext(fsri.data())
                        } else {
                            // Nothing is emitted on a parse failure, so subscribers keep the last
                            // registration they received.
                            log("Membership - Error parsing membership data")
                        }
                    } else
                        if (snapshot?.data == null) {
                            // A missing document is treated as a user who still has to register.
                            log("membership snapshot was null assuming we need to register")
                            registrationSubject.onNext(notAMemberRegistration)
                        }
                }
            })
    }

    private fun removeMembershipListener() {
        log("Removing membership listener")
        this.membershipListener?.remove()
        this.membershipListener = null
    }

    /**
     * Watches myViewData/{tspId}/lockData/tspLockData and replaces any earlier all-locks listener.
     * Each snapshot emits the lock list and then the message. A missing or unparseable document
     * yields an empty list and an empty message.
     */
    fun fetchAllLocks(tspId: String) {
        log("getAllLocks - getting all locks for $tspId")
        val ref = firestore.collection("myViewData").document(tspId).collection("lockData").document("tspLockData")
        allLocksListener?.remove()
        allLocksListener = ref.addSnapshotListener(
            EventListener { snapshot, error ->
                if (error != null) {
                    log("getAllLocks - error")
                    when (error.code) {
                        FirebaseFirestoreException.Code.PERMISSION_DENIED -> log("getAllLocks - Permission denied - nothing to do at the moment")
                        else -> log(error)
                    }
                    allLocksSubject.onNext(emptyList())
                } else {
                    log("getAllLocks - snapshot received")
                    var aldi: AllLocksDataImport? = null
                    try {
                        aldi = snapshot?.toObject(AllLocksDataImport::class.java)
                    } catch (e: Exception) {
                        log("getAllLocks - Error parsing the data from FireStore")
                    }
                    // Falling back to an empty import means parse failures still emit on both
                    // subjects.
                    val allLocks = aldi ?: AllLocksDataImport(locks = emptyList())
                    // Entries whose toLockDetail returns null are dropped, so three entries with
                    // one unconvertible give a list of two; null locks give an empty list.
                    val allLocksList = allLocks.locks?.mapNotNull { it.toLockDetail() } ?: emptyList()
                    log("getAllLocks - received lock data $allLocksList")
                    allLocksSubject.onNext(allLocksList)
                    val messageStr = allLocks.message ?: ""
                    messageSubject.onNext(messageStr)
                }
            })
    }

    /**
     * Unlike removeLockListeners, this has no early return and writes no log.
     */
    fun removeCameraListeners() {
        for (listener in cameraListeners) {
            listener.remove()
        }
        cameraListeners.clear()
    }

    /**
     * Adds one listener per camera at myViewData/{tspId}/cameraData/{id}, all emitting into
     * cameraSubject. An error, a null snapshot or a parse failure emits a CameraDataImport with
     * just the configured name and id, so every camera still appears.
     */
    fun addCameraListeners(tspId: String, cameras: List<CameraDetail>) {
        removeCameraListeners()
        for (cameraDetail in cameras) {
            log("Camera - camera listener to $tspId, ${cameraDetail.id}")
            val ref = firestore.collection("myViewData").document(tspId).collection("cameraData").document(cameraDetail.id)
            val cameraListener = ref.addSnapshotListener { snapshot, error ->
                if (error != null) {
                    log("Camera - addCameraListener error")
                    when (error.code) {
                        FirebaseFirestoreException.Code.PERMISSION_DENIED -> log("Camera - Permission denied - nothing to do at the moment")
                        else -> log(error)
                    }
                    val cdi = CameraDataImport(
                        name = cameraDetail.name,
                        deviceId = cameraDetail.id
                    )
                    cameraSubject.onNext(cdi)
                } else {
                    if (snapshot == null) {
                        log("Camera - snapshot was null assuming no data")
                        val cdi = CameraDataImport(
                            name = cameraDetail.name,
                            deviceId = cameraDetail.id
                        )
                        cameraSubject.onNext(cdi)
                    } else {
                        var cdi: CameraDataImport? = null
                        try {
                            // For a document that does not exist, toObject returns null, which
                            // leads to the fallback branch below.
                            cdi = snapshot.toObject(CameraDataImport::class.java)
                        } catch (e: Exception) {
                            log("Camera - Error parsing the data from FireStore")
                        }
                        if (cdi != null) {
                            log("Camera - Successfully received camera data $cdi")
                            // The configured camera name replaces the one stored in FireStore
                            val newCdi = cdi.copy(name = cameraDetail.name)
                            cameraSubject.onNext(newCdi)
                        } else {
                            log("Camera - Error parsing data for ${cameraDetail.id}")
                            cameraSubject.onNext(CameraDataImport(name = cameraDetail.name, deviceId = cameraDetail.id))
                        }
                    }
                }
            }
            // Kept so the next addCameraListeners or removeCameraListeners call can detach it.
            cameraListeners.add(cameraListener)
        }
    }

    fun removeLockListeners() {
        // Returns early so that nothing is logged when there is nothing to remove.
        if (lockListeners.isEmpty()) return
        log("Removing all lock listeners")
        for (listener in lockListeners) {
            listener.remove()
        }
        lockListeners.clear()
    }

    /**
     * Same pattern as the cameras, with one listener per lock at myViewData/{tspId}/lockData/{lock
     * id}.
     */
    fun addLockListeners(tspId: String, lockDetails: List<LockDetail>) {
        log("adding lock listener")

        removeLockListeners()

        for(lockDetail in lockDetails) {
            val ref = firestore.collection("myViewData").document(tspId).collection("lockData").document(lockDetail.id)
            val lockListener = ref.addSnapshotListener(
                EventListener { snapshot, error ->
                    if (error != null) {
                        when (error.code) {
                            FirebaseFirestoreException.Code.PERMISSION_DENIED -> log("Locks - Permission denied - nothing to do at the moment")
                            else -> log(error)
                        }
                        // The error fallback carries only bleMac, leaving the other LockDataImport
                        // fields at their defaults.
                        lockDataSubject.onNext(LockDataImport(bleMac = lockDetail.id))
                    } else {
                        if (snapshot == null) {
                            log("Locks - snapshot was null assuming no data")
                            lockDataSubject.onNext(LockDataImport(bleMac = lockDetail.id))
                        } else {
                            var ldi: LockDataImport? = null
                            try {
                                ldi = snapshot.toObject(LockDataImport::class.java)
                            } catch (e: Exception) {
                                log("Locks - Error parsing the data from FireStore")
                            }
                            if (ldi != null) {
                                log("Locks - Successfully received lock data ${snapshot.data}")
                                lockDataSubject.onNext(ldi)
                            } else {
                                log("Locks - Error parsing data for ${lockDetail.id}")
                                // Unlike the error and null-snapshot fallbacks, this one also
                                // carries the configured name as displayName.
                                lockDataSubject.onNext(LockDataImport(bleMac = lockDetail.id, displayName = lockDetail.name))
                            }
                        }
                    }
                })
            // Stored so that removeLockListeners can detach it on the next call.
            lockListeners.add(lockListener)
        }
    }
}
