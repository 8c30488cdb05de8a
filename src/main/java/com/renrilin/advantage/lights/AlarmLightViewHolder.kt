/*
 * Shows one light or relay row of the alarm edit list: its name, and through a background view
 * whether the light is enabled in the scene. bind reads the row's light by position from the
 * shared MasterStore light store and keeps its id. registerBroadcasts listens for local light data
 * update broadcasts and redraws the row when the broadcast id matches that id. onClick toggles the
 * clicked light and clears the scene flag on other lights. Every store access runs under
 * synchronized(MasterStore::class.java), and a click blocks light updates in the store until a
 * posted runnable lifts the block four seconds later.
 */
package com.renrilin.advantage.lights

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.view.View
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.data.LightStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * View holder for a light row in the alarm edit list.
 */
class AlarmLightViewHolder (v: View, private val viewType: Int) : LightViewHolderBase(v), View.OnClickListener  {

    /**
     * Holds this holder only through a weak reference, so a receiver left registered does not keep
     * the holder alive.
     */
    private val receiver: LightReceiver
    /**
     * Starts as an empty string rather than null, so the lightId!! in registerBroadcasts does not
     * throw before bind runs. It becomes null only through setLightId(null).
     */
    private var lightId: String? = ""
    /**
     * Last name written by bindLight, so the text view is rewritten only when the name actually
     * changes.
     */
    private var lightName: String? = null
    /**
     * Made VISIBLE when the light is enabled in the scene and INVISIBLE otherwise; INVISIBLE keeps
     * its layout space, so the row does not shift.
     */
    private val nameBackground: View
    private val nameView: AutoSizeEmojiTextView

    init {
        receiver = LightReceiver(this)
        nameView = v.findViewById(R.id.light_name)
        nameBackground = v.findViewById(R.id.light_name_background)
        nameView.setOnClickListener(this)

        // Types 2 and 5 attach the click listener to light_power as a plain View, while 3 and 6
        // expect it to be a Button. Any other type leaves only the name clickable.
        when (viewType) {
            2, 5 -> {
                val powerView = v.findViewById<View>(R.id.light_power)
                powerView.setOnClickListener(this)
            }
            3, 6 -> {
                val biggerSymbol : Button = v.findViewById(R.id.light_power)
                biggerSymbol.setOnClickListener(this)
            }
        }
    }

    /**
     * One instance per holder, so blockLightUpdates and unregisterBroadcasts can remove exactly
     * this runnable from the handler before reposting it.
     */
    private val unblockRunnable = UnblockRunnable(itemView.context)

    /**
     * Removing the pending unblock before posting again means repeated clicks extend the block
     * rather than stacking runnables. For example, clicks at 0 ms and 3000 ms lift the block at
     * 7000 ms.
     */
    private fun blockLightUpdates(c : Context, ls : LightStore) {
        ls.setBlockLightUpdates(c, true)
        itemView.handler.removeCallbacks(unblockRunnable)
        itemView.handler.postDelayed(unblockRunnable, (2000 * 2).toLong())
    }
    /**
     * Bind the supplied light (if any) to the view holder, so that it can display its name
     * and whether it is enabled in the scene.
     */
    private fun bindLight(light : Light?, partialUpdate : Boolean) {
        // A missing light is only logged, and the row keeps whatever it showed before.
        if (light == null) {
            Timber.d("Warning no data for this light!")
            return
        }
        // change name if required
        if (light.name != lightName) {
            lightName = light.name
            nameView.text = lightName
        }

        val enableInScene = light.enableInScene

        // A null enableInScene leaves the background's visibility unchanged.
        if (enableInScene != null) {
            if (enableInScene) {
                nameBackground.visibility = View.VISIBLE
            } else {
                nameBackground.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Sets the text and lightId from the light at this position, but not lightName or the
     * background. Those are brought up to date by bindLight, through registerBroadcasts or a
     * matching broadcast. A null name leaves the previous text in place.
     */
    override fun bind(position: Int) {
        synchronized(MasterStore::class.java) {
            val dataLight = MasterStore.getInstance().dataStorage.lightStore.getLightAtPositionForAlarmEdit(position)
            if (dataLight != null) {
                this.lightId = dataLight.id
                dataLight.name?.let {
                    nameView.text = dataLight.name }
            } else {
                Timber.d("DBG datalight is null")
            }
        }
        Timber.d("onBind $lightId")
    }

    fun getLightId(): String? {
        return lightId
    }

    /**
     * Unregistering first means a second call does not register the same receiver twice. The
     * immediate bindLight then shows the current scene flag without waiting for a broadcast.
     */
    fun registerBroadcasts() {
        unregisterBroadcasts()
        Timber.d("registerBroadcasts $lightId")
        val context: Context? = itemView.context
        if (context != null) {
            val intentFilter =
                IntentFilter("com.renrilin.advantage.lightDataUpdate")
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter)
        }
        synchronized(MasterStore::class.java) {
            val lightStore: LightStore = MasterStore.getInstance().dataStorage.lightStore
            // Throws if lightId is null, which happens only after setLightId(null).
            val light : Light? = lightStore.getLightForAlarmEdit(lightId!!)
            if (light != null) {
                this.lightId = light.id
                bindLight(light, partialUpdate = true)
            }
        }
    }

    fun setLightId(lightId: String?) {
        this.lightId = lightId
    }

    /**
     * If the view is detached its handler is null, and the pending unblock is then not removed.
     */
    fun unregisterBroadcasts() {
        Timber.d("unregisterBroadcasts $lightId")
        val context: Context = itemView.context
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
            val h: Handler? = itemView.handler
            if (h != null) {
                h.removeCallbacks(unblockRunnable)
            }
        } catch (e: IllegalArgumentException) {
            AppUtils.logException(e)
        }
    }

    override fun onClick(v: View) {
        Timber.d("onClick $v")
        synchronized(MasterStore::class.java) {
            val m = MasterStore.getInstance()
            // Types 2, 3, 5 and 6 read the alarm-edit list, as bind does, and other types read
            // favourites, using the same position on a different list.
            var light: Light? = if (viewType == 2 || viewType == 3 || viewType == 5 || viewType == 6) {
                m.dataStorage.lightStore.getLightAtPositionForAlarmEdit(bindingAdapterPosition)
            } else {
                m.dataStorage.lightFavourites.getLightFavourite(bindingAdapterPosition)
            }
            // When no light is found at the position, nothing is blocked or changed.
            if (light != null) {
                val context = v.context
                // Sets the store's block flag before any flag is changed, with the unblock
                // scheduled 4000 ms later. A click on the name view does only this.
                blockLightUpdates(context, m.dataStorage.lightStore)
                val id = v.id
                if (id == R.id.light_power) {
                    // A null flag counts as false, so the first click enables the light.
                    light.enableInScene = !(light.enableInScene?:false)
                    // disable all other lights not in current clicked row
                    m.dataStorage.lightStore.notifyAlarmNameChangeListener(light.name)
                    for (l in m.dataStorage.lightStore.lightsAndGroupsForAlarm) {
                        if (l.id != light.id) {
                            // Lights of type 1 keep their flag, while lights with a null or other
                            // type are cleared and notified. For example, clicking A with B (type
                            // null, enabled) and C (type 1, enabled) clears and notifies B only.
                            // Others are cleared even when the click turns A off.
                            if (l.type == null || l.type != 1) {
                                l.enableInScene = false
                                // notify listeners
                                m.dataStorage.lightStore.notifyLightInEditAlarmUpdateListener(l.id!!)
                            }
                        }
                    }
                    // The clicked row is redrawn directly, because the notifications above are
                    // sent only for the other lights.
                    bindLight(light, partialUpdate = false)
                }


            } else {
                Timber.d("Warning clicking null light")
            }
        }
    }

    /**
     * Clears the store's block flag when it runs. If the context has been collected, it does
     * nothing and the block stays set.
     */
    private class UnblockRunnable// put a weak reference on the context to avoid memory leak
    internal constructor(c: Context) : Runnable {
        val contextReference: WeakReference<Context>
        override fun run() {
            val c: Context? = contextReference.get()
            if (c != null) {
                synchronized(MasterStore::class.java) {
                    val ls: LightStore =
                            MasterStore.getInstance().dataStorage.lightStore
                    ls.setBlockLightUpdates(c, false)
                }
            }
        }

        init {
            contextReference = WeakReference(c)
        }
    }

    /**
     * Redraws the holder only when the "roomId" extra equals its lightId, reading the light
     * through the alarm-edit lookup. Broadcasts for other ids are ignored silently, and a null id
     * is logged.
     */
    private class LightReceiver(viewHolderLight: AlarmLightViewHolder) : BroadcastReceiver() {
        private val holderRef: WeakReference<AlarmLightViewHolder>
        override fun onReceive(context: Context, intent: Intent) {
            val viewHolderLight: AlarmLightViewHolder? = holderRef.get()
            if (viewHolderLight != null) {
                val action = intent.action
                if (action != null) {
                    if (action == "com.renrilin.advantage.lightDataUpdate") {
                        val lightId = intent.getStringExtra("roomId")
                        if (lightId != null && lightId == viewHolderLight.getLightId()) {
                            synchronized(MasterStore::class.java) {
                                val lightStore: LightStore =
                                        MasterStore.getInstance().dataStorage.lightStore
                                val light = lightStore.getLightForAlarmEdit(viewHolderLight.getLightId()!!)
                                if (light != null) {
                                    viewHolderLight.bindLight(light, false)
                                } else {
                                    Timber.d(
                                            "Warning cannot find data for light " + viewHolderLight.getLightId()
                                    )
                                }
                            }
                        } else if (lightId == null) {
                            Timber.d("Warning - receiving broadcast with null roomID")
                        }
                    }
                } else {
                    Timber.d("Warning null intent.getAction")
                }
            }
        }

        init {
            holderRef = WeakReference(viewHolderLight)
        }
    }
}
