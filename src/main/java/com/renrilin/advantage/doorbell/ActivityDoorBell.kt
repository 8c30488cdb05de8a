/*
 * Runs the doorbell live-view screen. On each resume it reads camera extras from the current
 * intent and resolves the camera's name from the stored phone cameras. It then starts live view in
 * the repository and waits for the session manager to report that its framework is initialised.
 * After that it registers the controller, hides the splash and shows DoorbellLiveViewFragment.
 * onPause cancels the timer and removes the fragment synchronously, so the next resume builds it
 * again from the latest intent, which onNewIntent keeps current.
 */
package com.renrilin.advantage.doorbell

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Animatable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import app.di2.subscribeSingleMain
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.HardwareDetector
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.doorbell.models.CameraData
import com.renrilin.advantage.myair5.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.get
import timber.log.Timber
import java.util.concurrent.TimeUnit

class ActivityDoorBell : AppCompatActivity(R.layout.activity_doorbell) {

    /**
     * Koin resolves these three dependencies when the activity is constructed.
     */
    private val cameraRepository: BriririoRepository = get()

    private val sessionManager: DoorbellService = get()
    /**
     * Holds the orientation timer so onPause can cancel it if it has not yet fired.
     */
    private val disposables = CompositeDisposable()
    private val sharedPrefs : SharedPreferencesStore = get()


    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing ActivityMain to the front and drops anything
     * above it, instead of stacking a new instance.
     */
    private fun returnToMainActivity() {
        val intent = Intent(this, ActivityMain::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    override fun onBackPressed() {
        // The default back handling finishes this activity first, and then ActivityMain is
        // started.
        super.onBackPressed()
        returnToMainActivity()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Must always be the most recent intent so we can access the extra in that intent.
        setIntent(intent)
    }

    override fun onPause() {
        // The fragment is removed on pause, so a stale live view is never restored alongside the
        // one the next onResume adds.
        super.onPause()
        disposables.clear()
        val liveViewFragment = supportFragmentManager.findFragmentByTag(
            DoorbellLiveViewFragment::class.java.name
        )
        if (liveViewFragment != null) {
            supportFragmentManager.beginTransaction().apply {
                setReorderingAllowed(true)
                remove(liveViewFragment)
            }.commit()
        }
        // Runs the removal now, before the pause completes, rather than later on the main looper.
        supportFragmentManager.executePendingTransactions()
    }

    override fun onResume() {
        super.onResume()

        // Pick the screen orientation shortly after resuming
        val d = Observable.timer(100L, TimeUnit.MILLISECONDS, Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Tablets and devices where either detector check passes follow the sensor in any
                // orientation; all others stay portrait, allowing either portrait direction.
                if (HardwareDetector().isAaServiceInstalled() ||
                    HardwareDetector().isAaConfigInstalled() ||
                    resources.getBoolean(R.bool.isTablet)
                )
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                else
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        disposables.add(d)

        val image = findViewById<ImageView>(R.id.myplace_logo)

        val drawable = image.drawable
        // The animation starts only for animatable logo drawables; a static drawable is left as it
        // is.
        if (drawable is Animatable) {
            (drawable as Animatable).start()
        }
        findViewById<TextView>(R.id.aa_version_text).apply {
            text = "v15.1530 "
        }

        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()

        // Extras may be null, and every later lookup then falls back to an empty string.
        val bundle = intent?.extras
        // Get live view data from intent


        val deviceId = bundle?.getString("deviceId")

        // Flattens the camera lists of every store entry, removes duplicates with toSet and takes
        // the first camera whose id matches. An absent deviceId or no match gives an empty name.
        val cameraName =
            if (deviceId != null) {
                Timber.d("bundle deviceId= $deviceId")
                val storedCameras = sharedPrefs.phoneCameraStore
                val cameraNames =
                    storedCameras.store.entries.flatMap { (_, cameras) -> cameras }
                        .toSet()
                val cameraDetail = cameraNames.find { it.id == deviceId }
                if (cameraDetail != null) {
                    cameraDetail.name.also { Timber.d("cameraName = $it") }
                } else ""
            } else ""

        // Missing extras become empty strings, and thumbnail is left null.
        val cameraData = CameraData(
            name = cameraName,
            deviceId = deviceId ?: "",
            devicePassword = bundle?.getString("devicePassword") ?: "",
            deviceVersion = bundle?.getString("deviceVersion") ?: "",
            modelCode = bundle?.getString("modelCode") ?: "",
            ownerTinyuid = bundle?.getString("ownerTinyuid") ?: ""
        )
        Timber.d("Camera Data: ${cameraData}")

        // Live view is requested before framework initialisation is awaited, even when deviceId is
        // empty.
        cameraRepository.startLiveView(cameraData.deviceId)

        // first(false) turns the stream into a single that yields false if it completes without
        // emitting. The lambda ignores the value, so a false default runs the same UI switch as
        // true.
        subscribeSingleMain(
            single = sessionManager.frameworkInitialised()
                .throttleFirst(
                    100,
                    TimeUnit.MILLISECONDS,
                )
                .first(false)
        ) { _ ->
            Timber.d("frameworkInitialised - adding camera")
            // The controller is added before the fragment is shown.
            cameraRepository.addController(cameraData)

            findViewById<Group>(R.id.splash_group).apply {
                visibility = View.INVISIBLE
            }

            findViewById<View>(R.id.thin_header).apply {
                visibility = View.VISIBLE
            }

            // This flag is passed to the fragment as its arguments.
            val bundle = bundleOf(
                "calledFromActivityDoorBell" to true,
            )
            with(supportFragmentManager) {
                beginTransaction().apply {
                    setReorderingAllowed(true)
                    // Uses the class name as the tag, which is how onPause finds this fragment to
                    // remove it.
                    replace(
                        R.id.activity_doorbell_fragment_container_view,
                        DoorbellLiveViewFragment::class.java,
                        bundle,
                        DoorbellLiveViewFragment::class.java.name
                    )
                }.commit()
            }

        }


    }
}
