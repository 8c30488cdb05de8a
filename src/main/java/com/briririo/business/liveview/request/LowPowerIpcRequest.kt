/*
 * Two flags, timing and recording, decide whether a count runs: only while a live view is timed
 * and nothing is recording. Each count is one repeating task from TaskKit. The generation number
 * count lets a stopped task's late tick see that it is stale. Every public method and each tick
 * lock this object, and the listener is called after the lock is released.
 */
package com.briririo.business.liveview.request

import androidx.lifecycle.MutableLiveData
import com.briririo.utils.TaskKit
import com.vise.log.ViseLog
import java.util.concurrent.ScheduledFuture

/**
 * The live-view time-out of a battery camera: a live view that gets no command for
 * [LIVE_VIEW_TIME_OUT_SECONDS] is stopped, to spare the camera's battery. While it counts,
 * [mLiveViewTimeOutMD] holds the seconds left; at 0 the listener is called. A command's reply
 * starts the count afresh; a recording holds it until the recording is finished.
 */
class LowPowerIpcRequest(private val timeOutListener: LiveViewTimeOutListener) {

    fun interface LiveViewTimeOutListener {
        /** The timer does not know the stream's channel; it reports channel 0. */
        fun onTimeOut(channelId: Int)
    }

    /**
     * Written only with postValue, so it may be set from the ticking thread. As with any LiveData,
     * observers keep only the latest of values posted before the main thread dispatches them.
     */
    val mLiveViewTimeOutMD = MutableLiveData<Int>()

    /**
     * Null while no count runs.
     */
    private var countDownTask: ScheduledFuture<*>? = null
    /** Counts up at each stop, so a tick already under way for an earlier count does nothing. */
    private var count = 0
    /**
     * Only tick lowers it, and only countFromStart sets it back to 180.
     */
    private var secondsLeft = 0
    /** A live view is being timed (started and neither cancelled nor timed out). */
    private var timing = false
    /**
     * While true, start and reset do not count. Only finishRecord or cancelLiveViewTimer clear it.
     */
    private var recording = false

    @Synchronized
    fun startLiveVewTimer() {
        // Set even during a recording, so that finishRecord later starts the count for this view.
        timing = true
        if (!recording) {
            countFromStart()
        }
    }

    /** After a command's reply: counts from the start again, only while a live view is timed. */
    @Synchronized
    fun resetLiveViewTimer() {
        // Does nothing before startLiveVewTimer or after a time-out, since timing is false then.
        if (timing && !recording) {
            countFromStart()
        }
    }

    /** A recording starts: the count is held. */
    @Synchronized
    fun stopLiveViewTimer() {
        // The count is stopped, not paused. A timed view resumes from 180 when finishRecord runs,
        // not from the seconds it had left.
        recording = true
        stopCountDown()
    }

    /** The recording is finished: a timed live view counts from the start again. */
    @Synchronized
    fun finishRecord() {
        recording = false
        if (timing) {
            countFromStart()
        }
    }

    @Synchronized
    fun cancelLiveViewTimer() {
        timing = false
        // Clearing recording too means a later finishRecord starts nothing, because timing is
        // already false.
        recording = false
        stopCountDown()
    }

    private fun countFromStart() {
        // Only one task ever runs, and bumping count makes any tick of the old task a no-op.
        stopCountDown()
        secondsLeft = LIVE_VIEW_TIME_OUT_SECONDS
        // Observers see 180 at once, before the first tick.
        mLiveViewTimeOutMD.postValue(secondsLeft)
        val thisCount = count
        // The task gets the generation it was started under, and each tick compares it with the
        // current count.
        countDownTask = TaskKit.scheduleAtFixedRate({ tick(thisCount) }, 1000L)
    }

    private fun stopCountDown() {
        // cancel(false) lets a tick already running finish. The count++ below makes that tick
        // return without touching secondsLeft.
        countDownTask?.cancel(false)
        countDownTask = null
        count++
    }

    private fun tick(thisCount: Int) {
        synchronized(this) {
            // A tick from a stopped or replaced count, or one that was already under way at
            // cancellation, leaves before changing anything.
            if (thisCount != count) {
                return
            }
            // Starting from 180, one second comes off per tick, so the 180th tick posts 0 and ends
            // the count.
            secondsLeft--
            mLiveViewTimeOutMD.postValue(secondsLeft)
            if (secondsLeft > 0) {
                return
            }
            // Stops its own task and bumps count. Clearing timing then keeps resetLiveViewTimer
            // from restarting the count.
            stopCountDown()
            timing = false
        }
        // Runs outside the lock, so the listener does not hold this object's monitor while it
        // works.
        ViseLog.i("live view timed out")
        timeOutListener.onTimeOut(0)
    }

    companion object {
        /**
         * 180 seconds, three minutes without a command.
         */
        const val LIVE_VIEW_TIME_OUT_SECONDS = 180
    }
}
