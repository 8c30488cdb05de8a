/*
 * Turns lifecycle callbacks into two Rx streams. Each callback logs, may push a wake state, then
 * pushes its matching LifecycleEvent. When isAaServiceInstalled is true, AWAKE and ASLEEP follow
 * create and destroy; otherwise they follow resume and pause. Nothing is emitted until
 * observeLifecycle registers this observer.
 */
package com.renrilin.advantage.services

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import lifecycle.AppState
import lifecycle.LifecycleEvent
import app.di2.TaggedLogger
import com.renrilin.advantage.HardwareDetector
import io.reactivex.subjects.PublishSubject

/**
 * Observes lifecycle of app and exposes an Observable representing the 'wake state' of the app
 * and an Observable of the lifecycle events.
 */
class AppLifeCycle (private val getTabletInfo: HardwareDetector): DefaultLifecycleObserver
{
    private val logger = TaggedLogger("AppLifeCycle")
    // PublishSubject keeps no last value, so a subscriber added after a callback never sees that
    // state.
    val wakeStates : PublishSubject<AppState> = PublishSubject.create()
    val events : PublishSubject<LifecycleEvent> = PublishSubject.create()


    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        logger.logMessage("onCreate")
        // Android Auto
        if (getTabletInfo.isAaServiceInstalled()){
            wakeStates.onNext(AppState.AWAKE)
        }
        events.onNext(LifecycleEvent.ON_CREATE)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        logger.logMessage("onResume")
        // Without the service, the wake state tracks foreground time: each resume emits AWAKE and
        // each pause emits ASLEEP.
        if (getTabletInfo.isAaServiceInstalled().not()){
            wakeStates.onNext(AppState.AWAKE)}
        events.onNext(LifecycleEvent.ON_RESUME)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        logger.logMessage("onPause")
        if (getTabletInfo.isAaServiceInstalled().not()){
            wakeStates.onNext(AppState.ASLEEP)
        }
        events.onNext(LifecycleEvent.ON_PAUSE)
    }

    fun observeLifecycle(lifecycle:Lifecycle) {
        lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        logger.logMessage("onDestroy")
        // Android Auto
        if (getTabletInfo.isAaServiceInstalled()){
            // With the service, the app counts as awake from create until destroy, so pause and
            // resume emit no wake state.
            wakeStates.onNext(AppState.ASLEEP)
        }
        events.onNext(LifecycleEvent.ON_DESTROY)
    }

}
