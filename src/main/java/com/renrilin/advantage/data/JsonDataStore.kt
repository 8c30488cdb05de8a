/*
 * Holds the latest MyView and garage controller list in BehaviorSubjects, so a new subscriber gets
 * the current value at once.
 */
package com.renrilin.advantage.data

import io.reactivex.subjects.BehaviorSubject

/** The parts of the system state that screens and repositories observe as streams. */
open class JsonDataStore {
    /**
     * The default value means subscribers never wait for a first emission.
     */
    val dataMyViewBehaviorSubject: BehaviorSubject<MyView> = BehaviorSubject.createDefault(MyView())

    val dataMyGarageControllersSubject: BehaviorSubject<GarageControllersData> =
        BehaviorSubject.createDefault(GarageControllersData())
}
