/*
 * Renders one lock as a RecyclerView row with a name, a status text, an icon, three command
 * buttons (unlock, privacy, deadlock) and progress and highlight views, and it sends button
 * presses to LocksRepository. bind() looks up the views, wires the click listeners and then pushes
 * the model through setLockName, updateState, setLastUpdated and setLowBattery in that order.
 * updateState chooses between a pending-transition layout and a settled-state layout. Alert states
 * start a one-second RxJava timer that swaps the lock icon back and forth. The timer state is held
 * in animationEnabled, animationLockState and disposables, and the attach listener in init pauses
 * and resumes it.
 */
package com.renrilin.advantage.locks

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.locks.model.LockModel
import com.renrilin.advantage.locks.model.LockState
import com.renrilin.advantage.locks.model.getFormattedString
import com.renrilin.advantage.myair5.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber
import java.util.concurrent.TimeUnit

class LockViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Set only by setLockName and read by showLockState to prefix the alert instruction text, so
     * setLockName must run before the first updateState.
     */
    private lateinit var lockName: String
    private lateinit var buttonDeadlock: Button
    private lateinit var buttonUnlock: Button
    private lateinit var buttonPrivacy: Button
    private lateinit var progressBarDeadlock: ProgressBar
    private lateinit var progressBarUnlock: ProgressBar
    private lateinit var progressBarPrivacy: ProgressBar
    private lateinit var unlockButtonHighlightBackground: ImageView
    private lateinit var deadlockButtonHighightBackground: ImageView
    private lateinit var privacyButtonHighlightBackground: ImageView
    private lateinit var textViewName: TextView
    private lateinit var textViewLockStatus: TextView
    private lateinit var textViewUpdatedTimestamp: TextView
    private lateinit var textLockUpdateStatus: TextView
    private lateinit var textViewInstruction: TextView
    private lateinit var lockImageIcon: ImageView
    private lateinit var specialInfoText: TextView
    private lateinit var lowBatteryIcon: ImageView

    /**
     * Holds at most one interval subscription at a time, because startAnimation clears it before
     * adding a new one.
     */
    private val disposables = CompositeDisposable()
    /**
     * Records that an alert state wants the icon timer running. Detaching clears the subscription
     * but leaves this flag true, which is how reattaching knows to restart the timer.
     */
    private var animationEnabled = false
    /**
     * Selects which of the two icons the next tick shows. startAnimation does not reset it, so a
     * new alert continues from whatever phase the last one reached.
     */
    private var animationPhase = false
    /**
     * Always assigned in startAnimation together with animationEnabled = true. Both readers check
     * that flag first, so they never see it uninitialised.
     */
    private lateinit var animationLockState: LockState

    init {
        // The timer runs only while the row is attached, and resumes on reattach if an alert
        // state is still shown.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (animationEnabled) startAnimation(animationLockState)
            }

            override fun onViewDetachedFromWindow(v: View) {
                disposables.clear()
            }
        })
    }


    /**
     * Runs when ConnectionMonitor reports either the service or the config as installed. In that
     * case all three buttons are greyed, disabled and made INVISIBLE, and the special info text is
     * shown instead. Both show methods call this last, so it overrides the visibility they just
     * set.
     */
    private fun disableButtons() {

        // The monitor is resolved from Koin's global context on every call and is not cached in
        // the holder.
        if (get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaServiceInstalled() ||
            get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaConfigInstalled()
        ) {

            buttonPrivacy.isEnabled = false
            buttonUnlock.isEnabled = false
            buttonDeadlock.isEnabled = false
            buttonPrivacy.setBackgroundResource(R.drawable.round_button_normal_disabled)
            buttonUnlock.setBackgroundResource(R.drawable.round_button_normal_disabled)
            buttonDeadlock.setBackgroundResource(R.drawable.round_button_normal_disabled)
            buttonPrivacy.setTextColor(ResourcesCompat.getColor(buttonDeadlock.resources, R.color.grey, null))
            buttonUnlock.setTextColor(ResourcesCompat.getColor(buttonDeadlock.resources, R.color.grey, null))
            buttonDeadlock.setTextColor(ResourcesCompat.getColor(buttonDeadlock.resources, R.color.grey, null))

            buttonDeadlock.visibility = View.INVISIBLE
            buttonUnlock.visibility = View.INVISIBLE
            buttonPrivacy.visibility = View.INVISIBLE

            specialInfoText.visibility = View.VISIBLE
        }
    }

    // Alternates the alert icon on each timer tick while an alert state is shown
    private fun animateLockIcon() {

        // Runs on the main thread through observeOn, so touching the ImageView here is allowed.
        Timber.d("checkToAnimate")
        if (animationEnabled) {
            // Phase true shows the base alert icon and phase false shows the alternate one.
            // ERROR_FORCED and ERROR_JAMMED share the same pair of icons. For example, DOOR_OPEN
            // with phase false shows ic_icon_alert_open_animation, the next tick shows
            // ic_lock_alert_open, and the one after that shows the animation icon again.
            if (animationPhase) {
                if ((animationLockState == LockState.DOOR_OPEN))
                    lockImageIcon.setImageResource(R.drawable.ic_lock_alert_open)
                else if (animationLockState == LockState.ERROR_FORCED || animationLockState == LockState.ERROR_JAMMED)
                    lockImageIcon.setImageResource(R.drawable.ic_lock_alert_error)
            } else {
                if ((animationLockState == LockState.DOOR_OPEN))
                    lockImageIcon.setImageResource(R.drawable.ic_icon_alert_open_animation)
                else if (animationLockState == LockState.ERROR_FORCED || animationLockState == LockState.ERROR_JAMMED)
                    lockImageIcon.setImageResource(R.drawable.ic_lock_alert_error_jammed)
            }
            animationPhase = !animationPhase

            // Each tick rebuilds the timer. startAnimation clears the current subscription from
            // inside its own callback and then schedules a fresh one-second interval, so ticks
            // stay about one second apart.
            startAnimation(animationLockState!!)
        }

    }

    /**
     * Greys and disables all three buttons but leaves their visibility unchanged. It is used for
     * alert and loading states, where no command can be offered.
     */
    private fun resetButtonStates() {

        buttonDeadlock.isEnabled = false
        buttonPrivacy.isEnabled = false
        buttonUnlock.isEnabled = false
        buttonDeadlock.setBackgroundResource(R.drawable.round_button_normal_disabled)
        buttonPrivacy.setBackgroundResource(R.drawable.round_button_normal_disabled)
        buttonUnlock.setBackgroundResource(R.drawable.round_button_normal_disabled)
        buttonDeadlock.setTextColor(ResourcesCompat.getColor(buttonDeadlock.resources, R.color.grey, null))
        buttonPrivacy.setTextColor(ResourcesCompat.getColor(buttonDeadlock.resources, R.color.grey, null))
        buttonUnlock.setTextColor(ResourcesCompat.getColor(buttonDeadlock.resources, R.color.grey, null))

    }


    /**
     * Shows the pending state after a button press or while the model has a desired state. The
     * buttons keep the normal round look but are all disabled, so a second request cannot be sent
     * while one is in flight.
     */
    private fun showTransitionState(desiredState: LockState) {

        // Stopped first so a running alert timer cannot overwrite the progress icon on its next
        // tick.
        stopAnimation()

        buttonUnlock.setBackgroundResource(R.drawable.round_button)
        buttonPrivacy.setBackgroundResource(R.drawable.round_button)
        buttonDeadlock.setBackgroundResource(R.drawable.round_button)
        buttonUnlock.setTextColor(ResourcesCompat.getColor(buttonPrivacy.resources, R.color.darkgrey, null))
        buttonPrivacy.setTextColor(ResourcesCompat.getColor(buttonPrivacy.resources, R.color.darkgrey, null))
        buttonDeadlock.setTextColor(ResourcesCompat.getColor(buttonPrivacy.resources, R.color.darkgrey, null))

        buttonDeadlock.isEnabled = false
        buttonPrivacy.isEnabled = false
        buttonUnlock.isEnabled = false


        // Only the progress bar of the target command is shown, and the others are INVISIBLE so
        // the layout keeps its space. The highlight ring is shown only when neither
        // ConnectionMonitor check is true, because in that case disableButtons below hides the
        // buttons anyway.
        when (desiredState) {

            LockState.UNLOCKED -> {
                progressBarUnlock.visibility = View.VISIBLE
                progressBarPrivacy.visibility = View.INVISIBLE
                progressBarDeadlock.visibility = View.INVISIBLE
                lockImageIcon.setImageResource(R.drawable.ic_lock_unlocked_progress)
                if (!get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaServiceInstalled() &&
                    !get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaConfigInstalled()) {
                    unlockButtonHighlightBackground.visibility = View.VISIBLE
                }
                textLockUpdateStatus.setText("Changing to unlock...")
            }

            LockState.LOCKED_PRIVACY -> {
                progressBarUnlock.visibility = View.INVISIBLE
                progressBarPrivacy.visibility = View.VISIBLE
                progressBarDeadlock.visibility = View.INVISIBLE
                lockImageIcon.setImageResource(R.drawable.ic_lock_privacy_progress)
                if (!get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaServiceInstalled() &&
                    !get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaConfigInstalled()) {
                    privacyButtonHighlightBackground.visibility = View.VISIBLE
                }
                textLockUpdateStatus.setText("Changing to privacy lock...")
            }
            LockState.LOCKED_DEADLOCK -> {
                progressBarUnlock.visibility = View.INVISIBLE
                progressBarPrivacy.visibility = View.INVISIBLE
                progressBarDeadlock.visibility = View.VISIBLE
                lockImageIcon.setImageResource(R.drawable.ic_lock_deadlock_progress)
                if (!get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaServiceInstalled() &&
                    !get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaConfigInstalled()) {
                    deadlockButtonHighightBackground.visibility = View.VISIBLE
                }
                textLockUpdateStatus.setText("Changing to deadlock...")
            }
            else -> {
                progressBarUnlock.visibility = View.INVISIBLE
                progressBarPrivacy.visibility = View.INVISIBLE
                progressBarDeadlock.visibility = View.INVISIBLE
                textLockUpdateStatus.setText("Changing to $desiredState...")
            }
        }
        textViewLockStatus.visibility = View.VISIBLE
        textLockUpdateStatus.visibility = View.VISIBLE
        buttonDeadlock.visibility = View.VISIBLE
        buttonPrivacy.visibility = View.VISIBLE
        buttonUnlock.visibility = View.VISIBLE

        textViewInstruction.visibility = View.GONE

        // Must come after the visibility changes above so that, in the installed case, the buttons
        // end up hidden.
        disableButtons()
    }


    /**
     * Shows a settled state. In the three lock states, the button matching the current state is
     * disabled with a filled drawable and whiteplus text, and the other two are enabled in
     * darkgrey. Every path stops or restarts the icon timer.
     */
    private fun showLockState(actualState: LockState) {

        // Cleared up front so a previous alert's message does not persist into a normal state.
        // Only the alert branches set it again.
        textViewInstruction.text = ""
        textViewInstruction.visibility = View.GONE

        when (actualState) {
            LockState.UNLOCKED -> {
                stopAnimation()
                buttonDeadlock.isEnabled = true
                buttonPrivacy.isEnabled = true
                buttonUnlock.isEnabled = false
                buttonDeadlock.setBackgroundResource(R.drawable.round_button)
                buttonDeadlock.setTextColor(ResourcesCompat.getColor(buttonDeadlock.resources, R.color.darkgrey, null))
                buttonPrivacy.setBackgroundResource(R.drawable.round_button)
                buttonPrivacy.setTextColor(ResourcesCompat.getColor(buttonPrivacy.resources, R.color.darkgrey, null))
                buttonUnlock.setBackgroundResource(R.drawable.lock_round_unlock_button)
                buttonUnlock.setTextColor(ResourcesCompat.getColor(buttonUnlock.resources, R.color.whiteplus, null))
                lockImageIcon.setImageResource(R.drawable.ic_lock_unlocked)
            }
            LockState.LOCKED_PRIVACY -> {
                stopAnimation()
                buttonDeadlock.isEnabled = true
                buttonPrivacy.isEnabled = false
                buttonUnlock.isEnabled = true
                buttonDeadlock.setBackgroundResource(R.drawable.round_button)
                buttonDeadlock.setTextColor(ResourcesCompat.getColor(buttonDeadlock.resources, R.color.darkgrey, null))
                buttonPrivacy.setBackgroundResource(R.drawable.lock_round_privacy_button)
                buttonPrivacy.setTextColor(ResourcesCompat.getColor(buttonPrivacy.resources, R.color.whiteplus, null))
                buttonUnlock.setBackgroundResource(R.drawable.round_button)
                buttonUnlock.setTextColor(ResourcesCompat.getColor(buttonUnlock.resources, R.color.darkgrey, null))
                lockImageIcon.setImageResource(R.drawable.ic_lock_privacy)
            }
            LockState.LOCKED_DEADLOCK -> {
                stopAnimation()
                buttonDeadlock.isEnabled = false
                buttonPrivacy.isEnabled = true
                buttonUnlock.isEnabled = true
                buttonDeadlock.setBackgroundResource(R.drawable.lock_round_deadlock_button)
                buttonDeadlock.setTextColor(ResourcesCompat.getColor(buttonDeadlock.resources, R.color.whiteplus, null))
                buttonPrivacy.setBackgroundResource(R.drawable.round_button)
                buttonPrivacy.setTextColor(ResourcesCompat.getColor(buttonPrivacy.resources, R.color.darkgrey, null))
                buttonUnlock.setBackgroundResource(R.drawable.round_button)
                buttonUnlock.setTextColor(ResourcesCompat.getColor(buttonUnlock.resources, R.color.darkgrey, null))
                lockImageIcon.setImageResource(R.drawable.ic_lock_deadlock)
            }

            // startAnimation runs before the icon is set, so the first tick happens one second
            // after this base icon is drawn.
            LockState.DOOR_OPEN -> {
                resetButtonStates()
                startAnimation(LockState.DOOR_OPEN)
                lockImageIcon.setImageResource(R.drawable.ic_lock_alert_open)
                textViewInstruction.text = "$lockName ${textViewName.context.resources.getString(R.string.lock_open_text)}"
                textViewInstruction.visibility = View.VISIBLE
            }
            LockState.ERROR_JAMMED -> {
                resetButtonStates()
                startAnimation(LockState.ERROR_JAMMED)
                lockImageIcon.setImageResource(R.drawable.ic_lock_alert_error_jammed)
                textViewInstruction.text = "$lockName ${textViewName.context.resources.getString(R.string.lock_jammed_text)}"
                textViewInstruction.visibility = View.VISIBLE
            }
            // Loading stops the timer rather than starting it, but it still shows the error icon
            // with all buttons greyed.
            LockState.LOADING -> {
                stopAnimation()
                Timber.d("lock is loading")
                resetButtonStates()
                lockImageIcon.setImageResource(R.drawable.ic_lock_alert_error)
                textViewInstruction.visibility = View.GONE
            }
            else -> {
                resetButtonStates()
                startAnimation(LockState.ERROR_FORCED)
                lockImageIcon.setImageResource(R.drawable.ic_lock_alert_error)
                textViewInstruction.text = "$lockName ${textViewName.context.resources.getString(R.string.lock_forcedopen_text)}"
                textViewInstruction.visibility = View.VISIBLE
            }
        }
        textViewLockStatus.visibility = View.VISIBLE
        // Unlike the transition layout, these use GONE, and the highlight rings from a previous
        // transition are hidden again.
        progressBarUnlock.visibility = View.GONE
        progressBarPrivacy.visibility = View.GONE
        progressBarDeadlock.visibility = View.GONE
        textLockUpdateStatus.visibility = View.GONE
        unlockButtonHighlightBackground.visibility = View.INVISIBLE
        privacyButtonHighlightBackground.visibility = View.INVISIBLE
        deadlockButtonHighightBackground.visibility = View.INVISIBLE
        buttonDeadlock.visibility = View.VISIBLE
        buttonPrivacy.visibility = View.VISIBLE
        buttonUnlock.visibility = View.VISIBLE

        disableButtons()
    }


    /**
     * Interval(1 s) waits one second before its first emission, so the icon does not change
     * immediately when this is called.
     */
    private fun startAnimation(state: LockState) {
        animationEnabled = true
        animationLockState = state
        disposables.clear()
        val disposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { animateLockIcon() }

        disposables.add(disposable)
    }


    /**
     * Clearing the flag as well as the subscription prevents the attach listener from restarting
     * the timer later.
     */
    private fun stopAnimation() {
        animationEnabled = false
        disposables.clear()
    }


    /**
     * Views are looked up again on every bind because the holder is recycled. The views must be
     * assigned before the setters at the end, since those touch lateinit fields.
     */
    fun bind(lockModel: LockModel, locksRepository: LocksRepository) {
        textViewName = itemView.findViewById(R.id.lockName)
        textViewLockStatus = itemView.findViewById(R.id.lockStatus)
        textViewUpdatedTimestamp = itemView.findViewById(R.id.lastLockUpdate)
        textLockUpdateStatus = itemView.findViewById(R.id.textLockUpdateStatus)
        textViewInstruction = itemView.findViewById(R.id.textLockInstruction)
        lockImageIcon = itemView.findViewById(R.id.lockImage)
        progressBarUnlock = itemView.findViewById(R.id.progressBarUnlock)
        progressBarDeadlock = itemView.findViewById(R.id.progressBarDeadlock)
        progressBarPrivacy = itemView.findViewById(R.id.progressBarPrivacy)
        unlockButtonHighlightBackground = itemView.findViewById(R.id.lockUnlockHighlightImage)
        privacyButtonHighlightBackground = itemView.findViewById(R.id.lockPrivacyHighlightImage)
        deadlockButtonHighightBackground = itemView.findViewById(R.id.lockDeadlockHighlightImage)
        specialInfoText = itemView.findViewById(R.id.textSpecialInfo)
        lowBatteryIcon = itemView.findViewById((R.id.low_battery_icon))

        buttonDeadlock = itemView.findViewById(R.id.buttonDeadlock)
        // Each listener replaces the previous one and captures this bind's lockModel, so a
        // recycled row sends its command to the device it now shows. The transition layout is
        // shown right away, without waiting for the repository, until a later updateState replaces
        // it.
        buttonDeadlock.setOnClickListener {
            val state = LockState.LOCKED_DEADLOCK
            locksRepository.setLockState(lockModel.deviceId, state)
            showTransitionState(state)
        }

        buttonPrivacy = itemView.findViewById(R.id.buttonPrivacy)
        buttonPrivacy.setOnClickListener {
            val state = LockState.LOCKED_PRIVACY
            locksRepository.setLockState(lockModel.deviceId, state)
            showTransitionState(state)
        }

        buttonUnlock = itemView.findViewById(R.id.buttonUnlock)
        buttonUnlock.setOnClickListener {
            val state = LockState.UNLOCKED
            locksRepository.setLockState(lockModel.deviceId, state)
            showTransitionState(state)
        }

        // The name is set before updateState because the alert branches of showLockState read
        // lockName.
        setLockName(lockModel.name)
        updateState(lockModel.desiredState, lockModel.actualState)
        setLastUpdated(lockModel.timeStampText)
        setLowBattery(lockModel.lowBattery)
    }


    /**
     * A null actualState leaves the row unchanged. A non-null desiredState wins over the actual
     * state for the layout, but the status text always shows the actual state. For example,
     * desired LOCKED_DEADLOCK with actual UNLOCKED shows "Changing to deadlock..." with the
     * deadlock progress bar, while the status text shows the formatted UNLOCKED state.
     */
    fun updateState(desiredState: LockState?, actualState: LockState?) {
        Timber.d("updateData")
        if (actualState != null) {
            if (desiredState == null) {
                showLockState(actualState)
            } else {
                showTransitionState(desiredState)
            }
            textViewLockStatus.text = actualState.getFormattedString()
        }
    }


    fun setLowBattery(lowBattery: Boolean) {

        if (lowBattery) {
            lowBatteryIcon.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when the battery flag changes.
            lowBatteryIcon.visibility = View.INVISIBLE
        }
    }


    fun setLockName(name: String) {
        Timber.d("updateName - $name")
        // Stored without the trailing colon for use in instruction texts. Only the displayed name
        // gets the colon, so "Front" shows as "Front:".
        lockName = name
        textViewName.text = "$name:"
    }


    fun setLastUpdated(updatedTimestamp: String) {
        // Displayed as given; any formatting of the timestamp comes from the caller.
        textViewUpdatedTimestamp.text = updatedTimestamp
    }
}
