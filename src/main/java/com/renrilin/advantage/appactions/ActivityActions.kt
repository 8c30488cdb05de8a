/*
 * Runs one home-control action named by the launching intent's action string through
 * AirconService, shows a short label for it, then leaves: a scene, aircon power on or off, or
 * garage open or close. onResume does the work. It reads the remote ID from preferences and picks
 * the target ID. It subscribes the matching call on an IO thread, clears the intent action so that
 * it is not repeated, and starts a one-second timer. When the timer ticks it either opens
 * ActivityMain or closes the task, depending on HardwareDetector, and onPause cancels a pending
 * timer.
 */
package com.renrilin.advantage.appactions

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.MyApp
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.StoredSystems
import com.renrilin.advantage.myair5.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.get
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.util.concurrent.TimeUnit

class ActivityActions : AppCompatActivity() {
    private val airconService: AirconService = get()
    private val actionDisposables = CompositeDisposable()
    private val preferences: SharedPreferencesStore = KoinJavaComponent.get(SharedPreferencesStore::class.java)
    /**
     * Holds only the return timer, apart from the action calls, so clearing it cancels navigation
     * without cancelling a request.
     */
    private val timerDisposables = CompositeDisposable()
    private val appSettings: HardwareDetector = KoinJavaComponent.get(HardwareDetector::class.java)
    private fun scheduleReturnToMain() {
        // An interval would tick every second; navigateAfterDelay clears it on the first tick,
        // which turns it into a single one-second delay.
        val disp = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { navigateAfterDelay(it) }
        timerDisposables.add(disp)
    }

    /**
     * Runs on the main thread after the first tick; the tick value is not used.
     */
    private fun navigateAfterDelay(it: Long) {
        clearTimerDisposables()
        // With the service installed the user goes to ActivityMain; otherwise this activity and
        // those below it in the task are finished.
        if (appSettings.isAaServiceInstalled()) {
            startActivity(Intent(this, ActivityMain::class.java))
        } else {
            finishAffinity()
        }
    }

    private fun clearTimerDisposables() {
        timerDisposables.clear()
    }

    private fun logIntentExtras(intent: Intent) {
        // Nothing is logged when the intent has no extras.
        val bundle = intent.extras ?: return
        Timber.d("======= logIntent ========= %s")
        Timber.d("Logging intent data start")
        for (key in bundle.keySet()) {
            Timber.d("[" + key + "=" + bundle[key] + "]")
        }
        Timber.d("Logging intent data complete")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreate")
        setContentView(R.layout.activity_actions)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        super.onDestroy()
    }

    override fun onPause() {
        Timber.d("onPause")
        super.onPause()
        // A return still pending is dropped if the screen leaves before the second passes; the
        // next onResume schedules a new one.
        clearTimerDisposables()
    }

    override fun onResume() {
        Timber.d("onResume")
        super.onResume()
        val intent = intent
        logIntentExtras(intent)
        // A null action means there is no command, or the command was already handled and cleared
        // below, so the screen goes back to main. The timer is still scheduled and fires later
        // unless onPause cancels it first.
        if (intent.action == null) {
            Timber.d("null action, skipping onResume")
            scheduleReturnToMain()
            startActivity(Intent(this, ActivityMain::class.java))
            return
        }
        // Without a stored remote ID onResume returns here: nothing runs, no message is set and no
        // timer starts, so the screen stays open.
        val rid = preferences.getPreferenceJson(
            MyApp.getAppContext(),
            SharedPreferencesStore.getFirebaseRemoteIdKey()
        )
        if (rid != null) {
            Timber.d("rid Json: $rid")
        }
        else return

        // The target ID is the stored remote ID when the service is installed, otherwise the rid
        // of the first stored system. With no stored systems onResume returns early, as above.
        val tspID = if (appSettings.isAaServiceInstalled()) {
            rid
        } else {
            val firstSystemRid = KoinJavaComponent.get<StoredSystems>(StoredSystems::class.java).systemsCopy.values.firstOrNull()?.rid ?: return
            Timber.d("First system rid: $firstSystemRid")
            firstSystemRid
        }
        val garageID = preferences.getPreferenceJson(
            MyApp.getAppContext(),
            SharedPreferencesStore.getGarageIdKey()
        )
        Timber.d("garage ID Json: $garageID")
        // An empty target ID runs no action; in every case the message is shown and the return
        // timer starts.
        val message = when {
            tspID == "" -> "Empty TSP ID"
            else -> {
                when(intent.action) {
                    "RUN_MYGOODBYE" -> {
                        // Each branch starts its call in the background and yields its label at
                        // once. The label shows before the request finishes, and errors are only
                        // logged.
                        val disposable = airconService.runScene(rid, tspID, "s2", "MyGoodbye")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Timber.d("run MyGoodbye scene done")
                            },
                                {
                                    Timber.d("error")
                                })
                        actionDisposables.add(disposable)
                        "Run MyGoodbye"
                    }
                    "AIRCON_ON" -> {
                        val disposable = airconService.setAirconPower(rid, tspID, true)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Timber.d("aircon on done")
                            },
                                {
                                    Timber.e(it)
                                })
                        actionDisposables.add(disposable)
                        "Turn Aircon On"
                    }

                    "AIRCON_OFF" -> {
                        val disposable = airconService.setAirconPower(rid, tspID, false)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Timber.d("aircon off done")
                            },
                                {
                                    Timber.e(it)
                                })
                        actionDisposables.add(disposable)
                        "Turn Aircon Off"
                    }

                    "GARAGE_OPEN" -> {
                        // With no stored garage ID no request is sent, but the label is still
                        // shown.
                        if (garageID != null) {
                            val disposable = airconService.controlGarage(rid, tspID,garageID, true)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    Timber.d("garage open done")
                                },
                                    {
                                        Timber.d("error")
                                    })
                            actionDisposables.add(disposable)
                        }
                        "Open Garage"
                    }

                    "GARAGE_CLOSE" -> {
                        if (garageID != null) {
                            val disposable = airconService.controlGarage(rid, tspID, garageID, false)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    Timber.d("garage close done")
                                },
                                    {
                                        Timber.d("error")
                                    })
                            actionDisposables.add(disposable)
                        }
                        "Close Garage"
                    }

                    // Unknown actions run nothing and show the fallback label.
                    null -> "No message found"
                    else -> "No message found"
                }
            }
        }
        Timber.d("Clearing action")
        // Clearing the action on this activity's intent sends a later onResume of the same
        // instance down the null-action path, so the command is not repeated.
        intent.action = null // Clear the action
        findViewById<TextView?>(R.id.message)?.text = message
        Timber.d(message)
        // Reached after a command was dispatched or rejected above.
        scheduleReturnToMain()
    }
}
