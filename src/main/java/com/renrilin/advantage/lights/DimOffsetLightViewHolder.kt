/*
 * Shows one row of the dim offset setup list and reports a tap on it as a selection. bindPosition
 * reads the item at a position from dimOffsetSettingStore and installs a power-view listener. That
 * listener moves the adapter's selectedPosition to this row, refreshes the old and new rows, then
 * passes the item to the listener. The highlight is set from outside through setBackgroundVisible.
 * registerBroadcasts and LightReceiver redraw the name when a light data update broadcast carries
 * this row's id, with every store read done under the MasterStore class lock.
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
import androidx.recyclerview.widget.RecyclerView
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.AutoSizeEmojiTextView
import com.renrilin.advantage.data.Light
import com.renrilin.advantage.data.LightStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * View holder for a light row in the dim offset setup list.
 */
class DimOffsetLightViewHolder (v: View, private val viewType: Int, private val adapterSetup: LightsEditAdapter)
    : RecyclerView.ViewHolder(v)  {

    /**
     * Holds this holder only weakly, so a registered receiver does not keep it alive.
     */
    private val receiver: LightReceiver
    /**
     * Empty rather than null by default, so the lightId!! in registerBroadcasts does not throw
     * before bindPosition.
     */
    private var lightId: String? = ""
    /**
     * Last name written by bindLight, used to skip redundant text updates.
     */
    private var lightName: String? = null
    private val nameBackground: View
    /**
     * Both views are initialized in declaration order, before the init block runs.
     */
    private val nameView: AutoSizeEmojiTextView =
            v.findViewById(R.id.light_name)
    private val powerView : View =
            v.findViewById(R.id.light_power)

    init {
        receiver = LightReceiver(this)
        nameBackground = v.findViewById(R.id.light_name_background)

        // Only logs the view type. The power click listener is attached later, in bindPosition.
        when (viewType) {
            2, 5 -> {
                Timber.d("ViewHolderLightInDimOffset: light")

            }
            3, 6 -> {
                Timber.d("ViewHolderLightInDimOffset: relay")
                val biggerSymbol : Button = v.findViewById(R.id.light_power)
            }
            else -> Timber.d("ViewHolderLightInDimOffset: nothing")
        }
    }

    private val unblockRunnable = UnblockRunnable(itemView.context)

    /**
     * Bind the supplied light (if any) to the view holder, so that it can display its name.
     */
    private fun bindLight(light : Light?, partialUpdate : Boolean) {
        // A null light is logged, and the shown name stays as it was.
        if (light == null) {
            Timber.d("Warning no data for this light!")
            return
        }
        // change name if required
        if (light.name != lightName) {
            lightName = light.name
            nameView.text = lightName
        }
    }

    /**
     * Each call installs a fresh listener that replaces the previous one. That listener captures
     * the dataLight read at bind time, so a click reports that item.
     */
    fun bindPosition(position: Int, listener : LightsEditAdapter.OnLightSelectedListener) {
        synchronized(MasterStore::class.java) {
            val dataLight = MasterStore.getInstance().dataStorage.dimOffsetSettingStore
                    .getItemAtPositionForDimOffsetSetup(position)
            if (dataLight != null) {
                this.lightId = dataLight.id
                val name = dataLight.name
                if (name != null) {
                    Timber.d("bind: light name is :" + name)
                    nameView.text = dataLight.name
                } else {
                    Timber.d("bind: light name is null")
                }
                powerView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        Timber.d("onClick2:" + dataLight.id)
                        val adapterPosition = bindingAdapterPosition
                        // -1 is RecyclerView.NO_POSITION, returned while the holder is being
                        // removed or its position is not yet known. Such clicks are ignored.
                        if (adapterPosition == -1) {
                            return
                        }
                        // The old row is notified before selectedPosition changes, and the new row
                        // after, so both rebind. For example, with selection at 2, tapping row 5
                        // redraws rows 2 and 5 and leaves selectedPosition at 5. Tapping the
                        // already selected row notifies it twice.
                        adapterSetup.notifyItemChanged(adapterSetup.selectedPosition)
                        adapterSetup.selectedPosition = bindingAdapterPosition
                        adapterSetup.notifyItemChanged(adapterSetup.selectedPosition)
                        listener.onLightSelected(dataLight) //Item click listener
                    }
                })
            } else {
                Timber.d("DBG datalight is null")
            }
        }
        Timber.d("bind $lightId")
    }

    fun getLightId(): String? {
        return lightId
    }

    fun registerBroadcasts() {
        // Unregistering first avoids a double registration. The row is then redrawn from the light
        // store's alarm-edit lookup using the id taken from the dim offset store; if no light
        // matches, nothing changes.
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
            // Throws if lightId was set to null through setLightId.
            val light : Light? = lightStore.getLightForAlarmEdit(lightId!!)
            if (light != null) {
                this.lightId = light.id
                bindLight(light, partialUpdate = true)
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the row's layout stable when the highlight is switched.
     */
    fun setBackgroundVisible(newValue: Boolean) {
        if (newValue) {
            nameBackground.visibility = View.VISIBLE
        } else {
            nameBackground.visibility = View.INVISIBLE
        }
    }

    fun setLightId(lightId: String?) {
        this.lightId = lightId
    }

    fun unregisterBroadcasts() {
        Timber.d("unregisterBroadcasts $lightId")
        val context: Context = itemView.context
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
            // The handler is null while the view is detached, and the removal is then skipped.
            val h: Handler? = itemView.handler
            if (h != null) {
                h.removeCallbacks(unblockRunnable)
            }
        } catch (e: IllegalArgumentException) {
            AppUtils.logException(e)
        }
    }

    /**
     * Clears the light store's block flag when run, and does nothing if its context has been
     * collected.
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
     * Redraws the name only when the "roomId" extra equals the holder's lightId. Other ids are
     * ignored silently, and a null id is logged.
     */
    private class LightReceiver(viewHolderLight: DimOffsetLightViewHolder) : BroadcastReceiver() {
        private val holderRef: WeakReference<DimOffsetLightViewHolder>
        override fun onReceive(context: Context, intent: Intent) {
            val viewHolderLight: DimOffsetLightViewHolder? = holderRef.get()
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
