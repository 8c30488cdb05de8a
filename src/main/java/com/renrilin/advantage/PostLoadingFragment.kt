/*
 * Shows a waiting screen after loading, then either moves on or shows a status code. onResume
 * registers a local broadcast receiver for system data updates and posts a 5-second status
 * runnable on ActivityMain's handler; onPause removes both. When an update reports aircons, a
 * lights tab or a things tab, the receiver opens the last stored fragment. Otherwise, and whenever
 * the timer fires, showStatusCode opens the apps tab or writes a status code into statusCodeView.
 * All MasterStore reads happen under its class lock, and the receiver and runnable hold the
 * fragment only weakly.
 */
package com.renrilin.advantage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber

class PostLoadingFragment : BaseFragment() {
    /**
     * Stays null until onCreateView runs; every later use goes through !!, so the status paths
     * assume the view has been created.
     */
    private var statusCodeView: TextView? = null
    /**
     * Built once per fragment, so the same instance is registered in onResume and unregistered in
     * onPause.
     */
    private val dataUpdateReceiver = DataUpdateReceiver(this)
    /**
     * A single instance is needed because removeCallbacks in onPause matches the exact Runnable
     * that postDelayed queued.
     */
    private val statusRunnable = StatusRunnable(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(
            R.layout.fragment_post_loading, container,
            false
        )
        statusCodeView =
            view.findViewById(R.id.statusCode)

        return view
    }

    override fun onPause() {
        super.onPause()
        val m = ActivityMain.getInstance()
        // Removes the pending status run so it cannot fire after onPause; with no ActivityMain instance
        // there is nothing to remove.
        m?.mainHandler?.removeCallbacks(statusRunnable)
        // Updates broadcast while the fragment is paused are not received, since registration only
        // lasts from onResume to onPause.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(dataUpdateReceiver)
    }

    override fun onResume() {
        super.onResume()
        // This action string must match the case checked in DataUpdateReceiver.onReceive, or
        // updates are silently ignored.
        val intFilter = IntentFilter("com.renrilin.advantage.systemDataUpdate")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(dataUpdateReceiver, intFilter)
        val m = ActivityMain.getInstance()
        // After DELAY_MS (5000 ms) the status runnable shows a status code unless onPause removes it
        // first; nothing is scheduled if ActivityMain has no instance.
        m?.mainHandler?.postDelayed(statusRunnable, DELAY_MS.toLong())
    }

    // Opens the apps tab for active members with cameras or locks, otherwise shows a status code
    private fun showStatusCode() {
        synchronized(MasterStore::class.java) {
            val ms = MasterStore.instance
            // Example: an active member whose myView has two cameras sets drawTabs and opens the
            // apps tab. An active member with no cameras or locks gets an AA144 code, and any
            // other membership status gets an AA131 code.
            var drawTabs = false
            if (ms.masterData.system.membershipStatus.equals(
                    MembershipStatus.ActiveMember.toString()
                )
            ) {
                val v = ms.masterData.myView
                // A null cameras or locks list counts as empty through the ?: false fallbacks.
                if (v != null && (((v.cameras?.isNotEmpty()) ?: false) || (((v.locks?.isNotEmpty())) ?: false))) {
                    drawTabs = true
                }
            }
            if (drawTabs) {
                val a = ActivityMain.getInstance()
                a?.showFragment("FRAGMENT_TAG_APPS_TAB_PACKAGE", 0)
            } else {
                if (ms.masterData.system.membershipStatus.equals(
                        MembershipStatus.ActiveMember.toString()
                    )
                ) {
                    val monitor: ConnectionMonitor = get(ConnectionMonitor::class.java)
                    // The last letter of the code depends only on whether ConnectionMonitor
                    // reports the service as installed.
                    if (monitor.isAaServiceInstalled) {
                        statusCodeView!!.text = "status code: AA144T"
                    } else {
                        statusCodeView!!.text = "status code: AA144N"
                    }
                    statusCodeView!!.visibility = View.VISIBLE
                } else {
                    val monitor: ConnectionMonitor = get(ConnectionMonitor::class.java)
                    if (monitor.isAaServiceInstalled) {
                        statusCodeView!!.text = "status code: AA131T"
                    } else {
                        statusCodeView!!.text = "status code: AA131N"
                    }
                    statusCodeView!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The weak reference lets the fragment be collected while registered; after that, broadcasts
     * are ignored.
     */
    private class DataUpdateReceiver(fragment: PostLoadingFragment) : BroadcastReceiver() {
        private val fragmentRef: WeakReference<PostLoadingFragment>

        init {
            fragmentRef = WeakReference(fragment)
        }

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                when (intent.action) {
                    null -> Timber.d("Warning null intent.getAction")
                    "com.renrilin.advantage.systemDataUpdate" -> {
                        synchronized(MasterStore::class.java) {
                            val ms = MasterStore.instance
                            val hasAircons = ms.masterData.system.hasAircons
                            val drawLightsTab = ms.masterData.system.drawLightsTab
                            val drawThingsTab = ms.masterData.system.drawThingsTab
                            // The flags are compared with true, so a null flag counts as false.
                            if (hasAircons == true || drawLightsTab == true || drawThingsTab == true) {
                                //navigate to the next fragment
                                val nextDestination: String =
                                    SharedPreferencesStore.getLastFragment(context)
                                val a = ActivityMain.getInstance()
                                a?.showFragment(nextDestination, 0)
                            } else {
                                // showStatusCode takes the MasterStore class lock again while it
                                // is already held here; JVM monitors are reentrant, so this
                                // nesting does not block.
                                fragment.showStatusCode()
                            }
                        }
                    }

                    else -> {
                        // ignore
                    }
                }
            }
        }
    }

    private class StatusRunnable(fragment: PostLoadingFragment) : Runnable {
        private val fragmentRef: WeakReference<PostLoadingFragment>

        init {
            fragmentRef = WeakReference(fragment)
        }

        fun getFragment(): WeakReference<PostLoadingFragment> {
            return fragmentRef
        }

        /**
         * Writes an AA131 code first, and replaces it with the error text from AppUtils when
         * hasThings is true. showStatusCode then rewrites the text in every case except opening
         * the apps tab, where the text set here stays.
         */
        override fun run() {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                val monitor: ConnectionMonitor = get(ConnectionMonitor::class.java)
                if (monitor.isAaServiceInstalled) {
                    fragment.statusCodeView!!.text = "status code: AA131T"
                } else {
                    fragment.statusCodeView!!.text = "status code: AA131N"
                }
                synchronized(MasterStore::class.java) {
                    val hasThings = MasterStore.instance.masterData.system.hasThings
                    if (hasThings == true) {
                        fragment.statusCodeView!!.text =
                            "status code: " + AppUtils.getErrorCodeText(fragment.context)
                    }
                }
                fragment.statusCodeView!!.visibility = View.VISIBLE
                fragment.showStatusCode()
            }
        }
    }

    companion object {
        private val TAG = PostLoadingFragment::class.java.simpleName
        /**
         * The delay is in milliseconds, and it is converted to Long for postDelayed.
         */
        private const val DELAY_MS = 5000
    }
}
