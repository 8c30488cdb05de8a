/*
 * Builds the lights summary screen: a two-column grid of favourite lights, up to four favourite
 * scene tiles and a grid of alarms. Scene tiles are bound once when the view is created. Toggling
 * an alarm fills the shared edit fields in MasterStore before the alarm screen is requested.
 * onResume registers adapter listeners and a local broadcast receiver and unpauses favourites, and
 * onPause undoes those steps. Every read or write of MasterStore here, including in the receiver,
 * is done while holding the lock on the MasterStore class object.
 */
package com.renrilin.advantage.lights

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.percentlayout.widget.PercentLayoutHelper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.ConnectionMonitor
import com.renrilin.advantage.data.LightAlarm
import com.renrilin.advantage.data.PresetScenes
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import com.google.android.material.snackbar.Snackbar
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Calendar

class LightsSummaryFragment : BaseFragment() {

    /**
     * Created in onCreateView; onPause and onResume dereference it with !!, so they rely on the
     * view having been created first.
     */
    private var sceneAdapter: LightFavouritesAdapter? = null
    private var alarmAdapter: AlarmListAdapter? = null
    /**
     * Assigned only in bindSceneView when the sunset scene is a favourite; updateSunsetScene reads
     * it only after checking sunsetSceneImage, which is set at the same time.
     */
    private lateinit var sunsetSceneTimeText: ViewScaledSunsetSceneTime
    private var sunsetSceneImage: ImageView? = null
    private var sunsetSceneNoLocation: ViewScaledSceneNoLocation? = null
    private var sunsetSceneNoLocationImage: ImageView? = null
    private var favouriteScenesHelp: TextView? = null
    private var favouriteLightsHelp: TextView? = null

    /**
     * Holds the fragment weakly; registered in onResume and unregistered in onPause.
     */
    private val receiver: BroadcastReceiver = LightUpdateReceiver(this)
    private val snackbarDismisser = SnackbarDismisser()

    /**
     * Tile views in slot order: index 0 to 3 hold light_scene_1 to light_scene_4 after
     * setupSceneViews.
     */
    private val sceneViews= ArrayList<View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_lights_summary, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.my_recycler_view)

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true)

        // Both branches give two columns, so orientation does not change the favourites grid.
        val layoutManager: RecyclerView.LayoutManager = when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // container!! throws if the fragment is inflated without a parent container.
                GridLayoutManager(container!!.context, 2)
            }
            else -> {
                GridLayoutManager(container!!.context, 2)
            }
        }
        recyclerView.layoutManager = layoutManager


        // specify an adapter
        sceneAdapter = LightFavouritesAdapter()
        recyclerView.adapter = sceneAdapter

        favouriteScenesHelp = view.findViewById<TextView>(R.id.favourite_scenes_help)
        favouriteLightsHelp = view.findViewById<TextView>(R.id.favourite_lights_help)
        setupSceneViews(this,view)

        val alarmRecyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_lights_alarms)
        // Alarms use one column in landscape and two in portrait.
        val alarmsLayoutManager: RecyclerView.LayoutManager = when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                GridLayoutManager(container!!.context, 1)
            }
            else -> {
                GridLayoutManager(container!!.context, 2)
            }
        }
        alarmRecyclerView.layoutManager = alarmsLayoutManager

        alarmAdapter = AlarmListAdapter(
            resources.getColor(R.color.white),
            resources.getColor(R.color.darkgrey),
            resources.getColor(R.color.lightgrey),
            object : LightAlarmViewHolder.AlarmListener {
                // Clicking an alarm does nothing; only the toggle opens the editor.
                override fun onAlarmClick(position: Int) {
                }

                override fun onAlarmToggle(position: Int) {
                    editAlarm(position)

                }
            }
        )
        alarmRecyclerView.adapter = alarmAdapter

        return view
    }

    /**
     * Negative positions, such as -1 from a RecyclerView with no position, are ignored.
     */
    private fun editAlarm(position: Int) {
        if (position < 0) return
        Timber.d("ProcessEditingAlarmRequest: custom scene pos:" + position)
        // Same lock as setupSceneViews, onPause, onResume and the receiver, so the edit fields are
        // not read half-written.
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            val store = masterStore.dataStorage.lightAlarms
            val alarm = store.getAlarmAtPosition(position)

            // A null alarm at this position is handled as a request to create a new alarm.
            if (alarm == null) {
                // Create a new alarm
                masterStore.dataStorage.lightStore.newAlarm = true
                masterStore.dataStorage.lightStore.editAlarmData = LightAlarm() // none of the last alarm's lights ticked
                masterStore.dataStorage.lightStore.editAlarmData.name = ""
                // Picks the first unused id starting at "t10001": if t10001 and t10002 exist, the
                // loop ends with id "t10003". Past 10004 an error is logged on each step, but the
                // search continues.
                var num = 10001
                var ok = false
                while (!ok) {
                    masterStore.dataStorage.lightStore.editAlarmData.id = "t$num"
                    if (store.getAlarm(masterStore.dataStorage.lightStore.editAlarmData.id) == null) {
                        ok = true
                    } else {
                        num++
                        if (num > 10004) AppUtils.logError(NullPointerException("MyTime ID overflow"))
                    }
                }
                // Minutes since midnight: at 14:30 this is 14 * 60 + 30 = 870.
                masterStore.dataStorage.lightStore.editAlarmData.startTime =
                    Calendar.getInstance()[Calendar.HOUR_OF_DAY] * 60 + Calendar.getInstance()[Calendar.MINUTE]
                masterStore.dataStorage.lightStore.editAlarmData.activeDays = 0
                // A new alarm starts enabled with no active days.
                masterStore.dataStorage.lightStore.editAlarmData.timerEnabled = true
            } else {
                // Edit the existing alarm
                if (alarm.timerEnabled == null) alarm.timerEnabled = false
                if (alarm.startTime == null) alarm.startTime =
                    Calendar.getInstance()[Calendar.HOUR_OF_DAY] * 60 + Calendar.getInstance()[Calendar.MINUTE]
                if (alarm.activeDays == null) alarm.activeDays = 0
                masterStore.dataStorage.lightStore.newAlarm = false
                // newAlarm is cleared so the next screen treats editAlarmData as an edit of this
                // stored alarm.
                masterStore.dataStorage.lightStore.editAlarmData.update(null, alarm, null)
             }
        }

        // Called after the lock is released, once newAlarm and editAlarmData are both set.
        AppUtils.showMainMessage(activity, "FragmentLightsAlarmSetTime", 0)
    }

    /**
     * Hides all four tiles, then walks favScenes in order and binds each scene it can resolve to
     * the next slot. The four preset IDs get fixed names and drawables; other IDs are looked up in
     * lightScenes. Must run once per created view, because it appends to sceneViews by index.
     */
    fun setupSceneViews(fragment: Fragment?, view: View) {

        val scene1 = view.findViewById<View>(R.id.light_scene_1)
        scene1.visibility = View.INVISIBLE
        sceneViews.add(0, scene1)
        val scene2 = view.findViewById<View>(R.id.light_scene_2)
        scene2.visibility = View.INVISIBLE
        sceneViews.add(1, scene2)
        val scene3 = view.findViewById<View>(R.id.light_scene_3)
        scene3.visibility = View.INVISIBLE
        sceneViews.add(2, scene3)
        val scene4 = view.findViewById<View>(R.id.light_scene_4)
        scene4.visibility = View.INVISIBLE
        sceneViews.add(3, scene4)

        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            // Favourite scenes are initialised before favScenes is read; requireContext throws if
            // the fragment is detached.
            masterStore.dataStorage.lightStore.initFavouritesScenes(this.requireContext())
            var collection: Scene?
            var sceneNum = 0
            for (sceneID in masterStore.dataStorage.lightStore.favScenes) {
                // Stays 0 for custom scenes, which show a name rather than an image.
                var sceneImageRes = 0
                collection = if (sceneID == PresetScenes.SCENE_MY_WELCOME.id) {
                    sceneImageRes = R.drawable.welcome
                    Scene(PresetScenes.SCENE_MY_WELCOME.id, "MyWelcome", null)
                } else if (sceneID == PresetScenes.SCENE_MY_GOODBYE.id) {
                    sceneImageRes = R.drawable.goodbye
                    Scene(PresetScenes.SCENE_MY_GOODBYE.id, "MyGoodbye", null)
                } else if (sceneID == PresetScenes.SCENE_MY_ECO.id) {
                    sceneImageRes = R.drawable.myeco
                    Scene(PresetScenes.SCENE_MY_ECO.id, "MyEco", null)
                } else if (sceneID == PresetScenes.SCENE_MY_SUNSET.id) {
                    sceneImageRes = R.drawable.sunset_icon
                    Scene(PresetScenes.SCENE_MY_SUNSET.id, "MySunset", null)
                } else {
                    masterStore.dataStorage.lightScenes.getScene(sceneID)
                }

                // An unresolved ID still advances sceneNum, so its tile stays invisible. For
                // favScenes [welcome, unknown, eco], slot 0 shows welcome, slot 1 stays hidden and
                // slot 2 shows eco, leaving sceneNum at 3. Slots past the fourth are never
                // touched.
                if (collection != null && sceneNum < 4) {
                   bindSceneView(sceneID, collection.name, sceneImageRes, sceneViews[sceneNum] )
                    sceneViews[sceneNum].visibility = View.VISIBLE
                    sceneNum++
                } else {
                     sceneNum++
                }
             }

            // enable the help text if the favourites scenes area is not full
            when(sceneNum) {
                // sceneNum counts every ID walked, resolved or not. With none, landscape pushes
                // the help text's top margin to 43% and portrait collapses the first tile. One or
                // two IDs give 52% or 61% in landscape, and three or more leave the layout
                // unchanged.
                0-> {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setLayoutPercent(favouriteScenesHelp, 0.43f)
                    } else {
                        sceneViews[0].visibility = View.GONE
                    }

                }
                1 -> {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setLayoutPercent(favouriteScenesHelp, 0.52f)
                    }
                }
                2 -> {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setLayoutPercent(favouriteScenesHelp, 0.61f)
                    }
                }
            }
            // Visibility depends on the list size, not on how many tiles were shown, so the help
            // text appears with two or fewer favourite IDs.
            if (masterStore.dataStorage.lightStore.favScenes.size <= 2) {
                favouriteScenesHelp!!.visibility = View.VISIBLE
            } else {
                favouriteScenesHelp!!.visibility = View.GONE
            }
        }
    }

    /**
     * IDs longer than three characters get a visible name label and a cleared image. Shorter IDs
     * get no label and either the sunset views or the imageId drawable.
     */
    private fun bindSceneView(sceneId:String, sceneName: String?, imageId:Int, row: View) {

        var btn = row.findViewById<Button>(R.id.light_scene_button)
        // The listener captures the current activity and context weakly, along with the scene id
        // and name.
        btn.setOnClickListener(SceneClickListener(activity, context, sceneId, sceneName)) // Assign click listener

        // btn is reused for the name label, so that view is read as a Button.
        btn = row.findViewById(R.id.light_scene_name)

        // set scene button name and make visible
        if (sceneId.length > 3) {
            btn.text = sceneName
            btn.visibility = View.VISIBLE

            // clear image if any still set
            val imageView = row.findViewById<ImageView>(R.id.light_scene_image)
            // Resource 0 clears any image left from an earlier binding.
            imageView.setImageResource(0)
        } else {
            btn.text = ""
            btn.visibility = View.INVISIBLE

            // the sunset scene shows its own image, time and no-location views
            if (sceneId == PresetScenes.SCENE_MY_SUNSET.id) {
                row.findViewById<View>(R.id.light_scene_image).visibility = View.INVISIBLE
                row.findViewById<View>(R.id.light_sunset_scene_image).visibility = View.VISIBLE
                // These references let updateSunsetScene refresh the tile later, including when
                // the receiver gets a sunset time broadcast.
                sunsetSceneImage = row.findViewById(R.id.light_sunset_scene_image)
                sunsetSceneTimeText = row.findViewById(R.id.light_sunset_scene_time)
                sunsetSceneTimeText.visibility = View.VISIBLE
                sunsetSceneNoLocation = row.findViewById(R.id.light_sunset_scene_no_location)
                sunsetSceneNoLocationImage = row.findViewById(R.id.light_sunset_scene_no_location_image)
                // Reached while setupSceneViews already holds this lock. JVM monitors are
                // reentrant, so taking it again does not block.
                synchronized(MasterStore::class.java) {
                    val masterStore = MasterStore.getInstance()
                    updateSunsetScene(masterStore)
                }
            } else {
                val imageView = row.findViewById<ImageView>(R.id.light_scene_image)
                imageView.setImageResource(imageId)
            }
        }
    }


    /**
     * Reverses onResume: dismisses the shared snackbar, stops broadcasts, pauses favourite updates
     * and detaches both adapters' listeners.
     */
    override fun onPause() {
        super.onPause()

        snackbar?.dismiss()
        snackbar = null

        try {
            // An IllegalArgumentException here is logged as a warning so the pause still
            // completes.
            LocalBroadcastManager.getInstance(this.requireContext()).unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            AppUtils.logWarning(e)
        }

        // pause favourite updates
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            masterStore.dataStorage.lightFavourites.setFavouritesPaused(
                requireContext(),
                true
            )
        }
        sceneAdapter!!.unregisterListener()
        alarmAdapter!!.unregisterListener()
    }

    override fun onResume() {
        super.onResume()

        // Adapters reattach before the receiver is registered and updates are resumed.
        sceneAdapter!!.registerListener()
        alarmAdapter!!.registerListener()

        // Register to receive local broadcasts for changes to the lights appearance or status
        val filter = IntentFilter("com.renrilin.advantage.lightGroupUpdate")
        filter.addAction("com.renrilin.advantage.lightDataUpdate")
        filter.addAction("com.renrilin.advantage.lightAlarmUpdate")
        filter.addAction("com.renrilin.advantage.numberOfLightAlarmUpdate")
        filter.addAction(ACTION_UPDATE_SUNSET_TIME_LIGHT)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter)

        // resume updates
        synchronized(MasterStore::class.java) {
            val masterStore = MasterStore.getInstance()
            masterStore.dataStorage.lightStore.setBlockLightUpdates(
                requireContext(),
                false
            )
            // Unpausing here is the counterpart of the pause in onPause.
            masterStore.dataStorage.lightFavourites.setFavouritesPaused(
                requireContext(),
                false
            )

            // show the help text when there are no favourite lights
            if (masterStore.dataStorage.lightFavourites.numberOfFavourites() == 0) {
                favouriteLightsHelp!!.visibility = View.VISIBLE
            } else {
                favouriteLightsHelp!!.visibility = View.GONE
            }
        }
    }

    /**
     * Draws one of three sunset tile states. If the scene is missing or its timer is null or
     * false, the icon and disabled text are dimmed to 0.4. If the timer is on but no sunset time
     * is known, only the dimmed no-location views show. Otherwise the icon and the time are shown
     * at full opacity.
     */
    private fun updateSunsetScene(masterStore: MasterStore) {
        val store = masterStore.dataStorage.lightScenes
        val editScene = store.getMasterScene(PresetScenes.SCENE_MY_SUNSET.id)
        val sunsetTime = masterStore.mySunsetTime
        // Null when the sunset scene is not among the bound favourites, so nothing is drawn.
        if (sunsetSceneImage == null) return
        if (editScene == null || editScene.timerEnabled == null || !editScene.timerEnabled!!) {
            sunsetSceneImage!!.setImageResource(R.drawable.sunset_icon)
            sunsetSceneImage!!.visibility = View.VISIBLE
            sunsetSceneImage!!.alpha = 0.4f
            sunsetSceneNoLocationImage!!.setImageResource(R.drawable.no_loc)
            sunsetSceneNoLocationImage!!.visibility = View.GONE
            sunsetSceneTimeText.setText(R.string.sunset_disabled_time_text)
            sunsetSceneTimeText.visibility = View.VISIBLE
            sunsetSceneTimeText.alpha = 0.4f
            sunsetSceneNoLocation!!.visibility = View.GONE
        } else {
            // A null or empty time is treated the same way: the location-based time is
            // unavailable.
            if (sunsetTime == null || sunsetTime.isEmpty()) {
                sunsetSceneImage!!.setImageResource(R.drawable.sunset_icon)
                sunsetSceneImage!!.visibility = View.GONE
                sunsetSceneNoLocationImage!!.setImageResource(R.drawable.no_loc)
                sunsetSceneNoLocationImage!!.visibility = View.VISIBLE
                sunsetSceneTimeText.visibility = View.GONE
                sunsetSceneNoLocation!!.visibility = View.VISIBLE
                sunsetSceneNoLocation!!.alpha = 0.4f
            } else {
                sunsetSceneImage!!.setImageResource(R.drawable.sunset_icon)
                sunsetSceneImage!!.visibility = View.VISIBLE
                sunsetSceneImage!!.alpha = 1.0f
                sunsetSceneNoLocationImage!!.setImageResource(R.drawable.no_loc)
                sunsetSceneNoLocationImage!!.visibility = View.GONE
                sunsetSceneTimeText.text = sunsetTime
                sunsetSceneTimeText.visibility = View.VISIBLE
                sunsetSceneTimeText.alpha = 1.0f
                sunsetSceneNoLocation!!.visibility = View.GONE
            }
        }
    }

    /**
     * The weak reference lets the fragment be collected while this receiver is still referenced.
     * Once that happens, broadcasts are dropped.
     */
    private class LightUpdateReceiver(fragment: LightsSummaryFragment) : BroadcastReceiver() {

        private val fragmentRef: WeakReference<LightsSummaryFragment> = WeakReference(fragment)

        override fun onReceive(context: Context, intent: Intent) {
            val fragment: LightsSummaryFragment = fragmentRef.get()
                ?: // The calling instance is no longer valid
                return
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()

                when (intent.action) {
                    // A null action, the alarm update and the alarm count update all change
                    // nothing here.
                    null -> {

                    }
                    "com.renrilin.advantage.lightGroupUpdate" -> {
                        Timber.d("Redraw")

                        // redraw the favourites
                        masterStore.dataStorage.lightFavourites.setFavouritesPaused(context, true)
                         // Pausing and then unpausing favourites is how the redraw is triggered,
                         // using the broadcast's context.
                         masterStore.dataStorage.lightFavourites.setFavouritesPaused(context, false)
                    }
                    "com.renrilin.advantage.lightAlarmUpdate" -> {

                    }
                    "com.renrilin.advantage.numberOfLightAlarmUpdate" -> {

                    }
                    // Redraws the sunset tile with the latest mySunsetTime.
                    ACTION_UPDATE_SUNSET_TIME_LIGHT -> {
                        Timber.d("sunset :" + masterStore.mySunsetTime)
                        fragment.updateSunsetScene(masterStore)
                    }
                    else -> Timber.d("Warning null intent.getAction")
                }
            }
        }
    }

    /**
     * Every constructor argument is held weakly. The click runs the scene through the
     * LightFunctions singleton with the clicked view's context, then shows an alert in the
     * captured activity.
     */
    private class SceneClickListener(
        activity: Activity?,
        context: Context?,
        sceneId: String,
        sceneName: String?
    ) : View.OnClickListener {
        private val activityRef: WeakReference<Activity?> = WeakReference(activity)
        private val contextRef: WeakReference<Context?> = WeakReference(context)
        private val sceneIdRef: WeakReference<String> = WeakReference(sceneId)
        private val sceneNameRef: WeakReference<String?> = WeakReference(sceneName)
        override fun onClick(v: View) {
            // If a reference has been cleared, the fallbacks "sceneId" and "Scene" are used
            // instead.
            val sceneId = sceneIdRef.get() ?: "sceneId"
            val sceneName = sceneNameRef.get() ?: "Scene"
            val activity: Activity? = activityRef.get()
            val scene = Scene(sceneId, sceneName, "")
            val functions = LightFunctions.getInstance()
            functions.runLightScene(v.context, scene)
            // ConnectionMonitor is looked up through Koin on each click. The longer message, which
            // points to the wall mounted touch screen, appears only when isAaServiceInstalled is
            // false.
            if (!KoinJavaComponent.get<ConnectionMonitor>(ConnectionMonitor::class.java).isAaServiceInstalled) {
                AppUtils.showMainAlert(
                    activity,
                    "Running scene - $sceneName\nTo edit scene use your wall mounted touch screen"
                )
            } else {
                AppUtils.showMainAlert(activity, "Running scene - $sceneName")
            }
        }

    }

    /**
     * Dismisses the companion's shared snackbar if one is set.
     */
    private class SnackbarDismisser : Runnable {
        override fun run() {
            snackbar?.run {
                snackbar!!.dismiss() }
        }
    }

    companion object {
        private val TAG=LightsSummaryFragment::class.java.simpleName

        private const val ACTION_UPDATE_SUNSET_TIME_LIGHT = "com.renrilin.advantage.lightSunsetTimeUpdate"
         /**
          * Handler() binds to the looper of the thread that first loads the companion object.
          */
         private val handler = Handler()
        /**
         * Shared by all instances of this fragment; onPause dismisses it and sets it to null.
         */
        private var snackbar: Snackbar? = null
        /**
         * Sets only the top margin percent. v must be non-null and its layout params must be
         * PercentLayoutParams, otherwise the !! or the cast throws.
         */
        fun setLayoutPercent(v: View?, part: Float) {
            val params = v!!.layoutParams
            val info = (params as PercentLayoutHelper.PercentLayoutParams).percentLayoutInfo
            info.topMarginPercent = part
        }

    }
}
