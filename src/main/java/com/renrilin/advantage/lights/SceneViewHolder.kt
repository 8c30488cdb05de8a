/*
 * Binds one row of the light scene list and keeps it in step with scene changes. bind records the
 * scene id for a position; registerReceiver then subscribes the row to local scene update
 * broadcasts and draws it through bindScene, and unregisterReceiver removes the subscription.
 * Clicks are passed to a SceneListener by adapter position, except when an expired activation code
 * opens the activation message instead. Every read of MasterStore data happens while holding the
 * lock on the MasterStore class.
 */
package com.renrilin.advantage.lights

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.AirconData
import com.renrilin.advantage.data.Scene
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Row for one light scene. sceneId holds the bound scene; a null sceneId with Lights Plus shows
 * the "+" add-scene slot. The row follows "com.renrilin.advantage.lightSceneUpdate" broadcasts while it
 * is registered.
 */
class SceneViewHolder(view: View, private val index:Int, private val activeColor: Int, private val inactiveColor: Int, private val sceneListener: SceneListener) : LightViewHolderBase(view),View.OnClickListener  {

    private var sceneId: String? = null
    /**
     * Set true only when bindEmptyScene draws the add-scene slot, and back to false by a full
     * scene bind; onClick uses it to choose between editing and selecting.
     */
    private var isPlusMode = false

    private val receiver = SceneReceiver(this)

    /**
     * Holds the row weakly, so registration with LocalBroadcastManager does not keep a discarded
     * row alive; once it is collected, broadcasts are ignored.
     */
    private class SceneReceiver(viewHolderScene: SceneViewHolder) : BroadcastReceiver() {
        private val viewHolder:WeakReference<SceneViewHolder> = WeakReference<SceneViewHolder>(viewHolderScene)

        override fun onReceive(context: Context, intent: Intent) {
            val currentViewHolder = viewHolder.get() ?: return
            when (intent.action) {
                null -> {
                    Timber.d("Warning null intent.getAction")
                }
                "com.renrilin.advantage.lightSceneUpdate" -> {
                    val sceneID = intent.getStringExtra("sceneID")
                    // Broadcasts without a scene id, or for a scene no longer in the store, leave
                    // the row untouched.
                    if (sceneID == null || sceneID.isEmpty()) {
                        return
                    }
                    synchronized(MasterStore::class.java) {
                        val scene = MasterStore.getInstance().dataStorage.lightScenes.getScene(sceneID)
                                ?: return
                        // bindScene redraws the scene fields only when sceneID matches this row's
                        // scene, but it refreshes the favourite star for any update.
                        currentViewHolder.bindScene(scene, sceneID)
                    }
                }
            }
        }

    }

    /**
     * The row view must be a LinearLayout; any other view type throws ClassCastException here.
     */
    private val container: LinearLayout = view as LinearLayout

    /**
     * Nullable because findViewById returns null when the layout has no such view; later uses go
     * through safe calls.
     */
    private val phoneDummySpacing: View? = view.findViewById<View>(R.id.phone_dummy_spacing)

    init {
        view.findViewById<View>(R.id.image_pencil).visibility = View.GONE
        view.findViewById<View>(R.id.button_edit_scene).visibility = View.GONE
    }

    private val favouriteDummyEnd: View = view.findViewById(R.id.favourite_dummy_padding_end)
    private val favouriteDummyStart: View = view.findViewById(R.id.favourite_dummy_padding_start)
    private val sceneImage: ImageView = view.findViewById(R.id.light_scene_image)
    private val sceneButton: Button = view.findViewById(R.id.light_scene_button)
    private val sceneButtonForPhone: Button = view.findViewById(R.id.light_scene_button_for_phone)
    private val fullSceneButton: Button = view.findViewById(R.id.full_light_scene_button)
    private val pencilImage: ImageView = view.findViewById(R.id.image_pencil)
    private val editSceneButton: Button = view.findViewById(R.id.button_edit_scene)
    private val ecoSceneImage: ImageView = view.findViewById(R.id.my_eco_scene_image)
    private val monitorImage: ImageView = view.findViewById(R.id.monitor_in_scene_image)
    private val daysAndTimeLayout: LinearLayout = view.findViewById(R.id.daysAndTimeLayout)
    private val mondayText: TextView = view.findViewById(R.id.Monday)
    private val tuesdayText: TextView = view.findViewById(R.id.Tuesday)
    private val wednesdayText: TextView = view.findViewById(R.id.Wednesday)
    private val thursdayText: TextView = view.findViewById(R.id.Thursday)
    private val fridayText: TextView = view.findViewById(R.id.Friday)
    private val saturdayText: TextView = view.findViewById(R.id.Saturday)
    private val sundayText: TextView = view.findViewById(R.id.Sunday)
    private val startTimeText: TextView = view.findViewById(R.id.txtProgramTime)
    private val disabledOverlay: TextView = view.findViewById(R.id.disableLayout)
    private val favouriteImage: ImageView = view.findViewById(R.id.favourite_image)

    /**
     * Runs after the first init block, so the pencil and edit button hidden there end up visible.
     */
    init {
        sceneButton.setOnClickListener(this)
        sceneButtonForPhone.setOnClickListener(this)
        fullSceneButton.setOnClickListener(this)
        pencilImage.visibility = View.VISIBLE
        editSceneButton.visibility = View.VISIBLE
        editSceneButton.setOnClickListener(this)
        favouriteImage.setOnClickListener(this)
    }

    /**
     * Formats minutes of the day as 12-hour time with AM/PM in the default locale, using today's
     * date only to carry the hour and minute.
     */
    private fun formatTime(hour: Int, minute: Int): String {
        val cal: Calendar = Calendar.getInstance()
        val fmt: DateFormat = SimpleDateFormat("hh:mm a")
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        return fmt.format(cal.time)
    }

    private fun bindScene(scene: Scene?, currentSceneId: String?) {
        if (scene == null) {
            bindEmptyScene()
            sceneId = null;
        } else if(currentSceneId == null || currentSceneId == sceneId) {
            Timber.d("Updating scene ${scene.id}")

            sceneImage.setImageDrawable(null)
            sceneButton.text = (scene.name)
            sceneButtonForPhone.text = (scene.name)

            sceneId = scene.id
            isPlusMode = false
            // activeDays is a bit mask with Sunday in 0x01 and Monday to Saturday in 0x02 to 0x40,
            // so 0x3E marks Monday to Friday active. A null mask leaves the day colours as they
            // were.
            if (scene.activeDays != null) {
                if ((scene.activeDays!! and 0x02) == 0x02) {
                    mondayText.setTextColor(activeColor)
                } else {
                    mondayText.setTextColor(inactiveColor)
                }
                if ((scene.activeDays!! and 0x04) == 0x04) {
                    tuesdayText.setTextColor(activeColor)
                } else {
                    tuesdayText.setTextColor(inactiveColor)
                }
                if ((scene.activeDays!! and 0x08) == 0x08) {
                    wednesdayText.setTextColor(activeColor)
                } else {
                    wednesdayText.setTextColor(inactiveColor)
                }
                if ((scene.activeDays!! and 0x10) == 0x10) {
                    thursdayText.setTextColor(activeColor)
                } else {
                    thursdayText.setTextColor(inactiveColor)
                }
                if ((scene.activeDays!! and 0x20) == 0x20) {
                    fridayText.setTextColor(activeColor)
                } else {
                    fridayText.setTextColor(inactiveColor)
                }
                if ((scene.activeDays!! and 0x40) == 0x40) {
                    saturdayText.setTextColor(activeColor)
                } else {
                    saturdayText.setTextColor(inactiveColor)
                }
                if ((scene.activeDays!! and 0x01) == 0x01) {
                    sundayText.setTextColor(activeColor)
                } else {
                    sundayText.setTextColor(inactiveColor)
                }
            }
            // The day and time strip is shown only for Lights Plus or Advanced with the timer
            // enabled; INVISIBLE keeps its space when the timer is off, and GONE removes it for
            // other tiers.
            if (service.isLightsPlus() || service.isLightsAdvanced() ) {
                if (scene.timerEnabled != null) {
                    if (scene.timerEnabled!!) {
                        daysAndTimeLayout.visibility = View.VISIBLE
                    } else {
                        daysAndTimeLayout.visibility = View.INVISIBLE
                    }
                } else {
                    daysAndTimeLayout.visibility = View.INVISIBLE
                }
            } else {
                daysAndTimeLayout.visibility = View.GONE
            }
            if (!service.isLightsPlus()) {
                phoneDummySpacing?.visibility = View.VISIBLE
            }
            //set the time
            if (scene.startTime != null) {
                // startTime counts minutes from midnight: 450 gives 7 and 30, shown as 07:30 AM. A
                // null startTime leaves the old text in place.
                val hrs = scene.startTime!! / 60
                val mins = scene.startTime!! % 60
                startTimeText.text = (formatTime(hrs, mins))
            }

            // The monitor icon appears only when the scene has at least one monitor.
            if (scene.monitors != null) {
                if (scene.monitors!!.size > 0) {
                    monitorImage.visibility = View.VISIBLE
                } else {
                    monitorImage.visibility = View.INVISIBLE
                }
            } else {
                monitorImage.visibility = View.INVISIBLE
            }
        }
        // Runs for any bound scene, even when the field update above was skipped.
        if (sceneId != null) {
            // the favourite star is only shown when the things or lights tab is drawn
            synchronized(MasterStore::class.java) {
                val masterStore = MasterStore.getInstance()
                val drawForThermostat = !masterStore.masterData.system.drawThingsTab!! && !masterStore.masterData.system.drawLightsTab!!
                if (drawForThermostat) {
                    // show a spacing dummy for alignment
                    favouriteImage.visibility = View.GONE
                    favouriteDummyStart.visibility = View.INVISIBLE
                    favouriteDummyEnd.visibility = View.INVISIBLE
                } else {
                    favouriteImage.visibility = View.VISIBLE
                    favouriteDummyStart.visibility = View.GONE
                    favouriteDummyEnd.visibility = View.GONE

                    // The star shows whether this scene id is stored as a favourite in shared
                    // preferences.
                    if (SharedPreferencesStore.containsSceneFav(favouriteImage.context, sceneId!!)) {
                        Timber.d("star on for id $sceneId")
                        favouriteImage.setImageResource(R.drawable.light_star_full)
                    } else {
                        Timber.d("star off for id $sceneId")
                        favouriteImage.setImageResource(R.drawable.light_star_empty)
                    }
                }
            }
        }
    }

    private fun bindEmptyScene() {
        sceneImage.context
        // Without Lights Plus an empty position is hidden but keeps its slot, since INVISIBLE
        // still takes layout space.
        if (!service.isLightsPlus()) {
            container.visibility = View.INVISIBLE
            daysAndTimeLayout.visibility = View.GONE
            phoneDummySpacing?.visibility = View.GONE
            return
        }

        // With Lights Plus the empty position becomes the add-scene slot: a plus image, blank
        // texts, and no edit, monitor, timer or star controls.
        ecoSceneImage.setImageResource(R.drawable.plus)
        sceneButton.text = ("")
        sceneButton.background = null
        sceneButtonForPhone.text = ("")
        pencilImage.visibility = View.GONE
        editSceneButton.visibility = View.GONE
        monitorImage.visibility = View.GONE
        isPlusMode = true

        disabledOverlay.visibility = View.GONE
        daysAndTimeLayout.visibility = View.INVISIBLE
        favouriteImage.visibility = View.INVISIBLE
        fullSceneButton.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        Timber.d("onClick")
        var hideText = false
        // hideText ends up true when this row has no scene, as with the add-scene slot; it then
        // blocks the favourite toggle and the redraw at the end.
        synchronized(MasterStore::class.java) {
            val scene = MasterStore.getInstance().dataStorage.lightScenes.getScene(sceneId)
            if (scene == null) {
                hideText = true
            }
            when (v.id) {
                R.id.button_edit_scene -> {
                    Timber.d("edit scene button pressed")
                    // An expired activation code shows the activation message instead of editing
                    // and returns early, which also skips the redraw below.
                    if (AirconFunctions.activationCodeStatus == AirconData.ActivationCodeStatus.expired) {
                        val activity: ActivityMain? = ActivityMain.getInstance()
                        if (activity != null) {
                            AppUtils.showMainMessage(activity, "FragmentActivation", 0)
                        }
                        return
                    } else {
                        sceneListener.onEdit(getAdapterPosition())
                    }
                }
                R.id.favourite_image -> if (!hideText) {
                    // The listener hears of the toggle only when toggleSceneFav returns false.
                    if (!SharedPreferencesStore.toggleSceneFav(v.context,sceneId!!)) {
                        sceneListener.onFavourite(getAdapterPosition())
                    }
                }
                R.id.light_scene_button, R.id.light_scene_button_for_phone, R.id.full_light_scene_button -> {
                    Timber.d("light scene button pressed")
                    // In plus mode any of the three scene buttons opens the editor; for a real
                    // scene they select it.
                    if (isPlusMode) {
                        if (AirconFunctions.activationCodeStatus == AirconData.ActivationCodeStatus.expired) {
                            val activity: ActivityMain? = ActivityMain.getInstance()
                            if (activity != null) {
                                AppUtils.showMainMessage(activity, "FragmentActivation", 0)
                            }
                            return
                        } else {
                            // Exceptions from the edit callback are reported and logged, so a
                            // failure there does not end the click handling.
                            try {
                                sceneListener.onEdit(getAdapterPosition())

                            } catch (e: Exception) {
                                AppUtils.reportException(e)
                                Timber.d("onClick SceneListener.pleaseShowEditDialog(getAdapterPosition()): ${e.localizedMessage}")
                                e.printStackTrace()
                            }
                        }
                    } else {
                        sceneListener.onSelect(getAdapterPosition())
                    }
                }
            }
            // Redraws the row with its own id so a changed favourite or scene shows at once.
            if (!hideText) {
                bindScene(scene, scene!!.id)
            }
        }
    }

    /**
     * Only records which scene this position holds; drawing happens in registerReceiver. With no
     * scene at the position, sceneId is cleared.
     */
    override fun bind(position: Int) {
        // Only the id is stored here; the lookup uses the same class lock as every other
        // MasterStore access in this row.
        synchronized(MasterStore::class.java) {
            val scene = MasterStore.getInstance().dataStorage.lightScenes.getSceneAtPosition(position)
            if (scene != null) {
                sceneId = scene.id
            } else {
                sceneId = null
            }
        }
    }

    fun registerReceiver() {
        // Unregistering first means calling this twice never leaves the receiver registered twice.
        unregisterReceiver()
        Timber.d("registerBroadcasts")
        val context: Context? = sceneImage.context
        if (context != null) {
            val broadcastFilter = IntentFilter("com.renrilin.advantage.lightSceneUpdate")
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, broadcastFilter)
        }
        synchronized(MasterStore::class.java) {
            val scene = MasterStore.getInstance().dataStorage.lightScenes.getScene(sceneId)
            // A null id makes bindScene draw in full whichever scene sceneId finds; with no scene
            // found it draws the empty or add-scene slot.
            bindScene(scene, null)
        }
    }

    fun unregisterReceiver() {
        Timber.d("unregisterBroadcasts")
        val context = sceneImage.context
        try {
            // An IllegalArgumentException here is caught and reported instead of being thrown.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        } catch (exception: IllegalArgumentException) {
            AppUtils.reportError(exception)
        }
    }

    /**
     * Callbacks receive the adapter position of the row, not the scene id.
     */
    interface SceneListener {
        fun onFavourite(index: Int)
        fun onEdit(index: Int)
        fun onSelect(index: Int)
    }

    companion object {
        private val TAG = SceneViewHolder::class.java.simpleName
    }

}
