/*
 * Shows the monitor held in the shared edit store: its name in a header, and a styled summary in a
 * scroll view with a blinking hint when the summary overflows. onResume registers this fragment as
 * the monitor store's change listener and registers a local broadcast receiver, then loads the id,
 * name and summary from editMonitorData. onPause undoes both registrations, clears newMonitor and
 * scrolls back to the top. Name changes for the shown monitor arrive through onMonitorUpdated and
 * through the receiver. All store access happens under the MasterStore class lock.
 */
package com.renrilin.advantage.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ScrollView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.data.Monitor
import com.renrilin.advantage.data.MonitorStore
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference
import timber.log.Timber

class MonitorEditPhoneFragment : BaseFragment(), View.OnClickListener, MonitorStore.OnMonitorChangeListener {

    /**
     * Written by onResume, onMonitorUpdated and the receiver.
     */
    private lateinit var textViewMonitorName: TextView
    /**
     * Copied in onResume. Updates that carry any other id are ignored.
     */
    private var monitorId: String? = null
    private var monitorName: String? = null
    private lateinit var monitorSummaryText: TextView
    private lateinit var scrollForMoreText: TextView
    private lateinit var monitorSummaryTextScrollView: ScrollView

    /**
     * Created once per fragment and reused by every onResume/onPause register and unregister pair.
     */
    private val monitorReceiver: MonitorUpdateReceiver = MonitorUpdateReceiver(this)
    /**
     * Fades the scroll hint from transparent to opaque. It is configured and started only when the
     * summary overflows.
     */
    private val blinkAnimation: Animation = AlphaAnimation(0.0f, 1.0f)

    companion object {
        private val TAG: String = MonitorEditPhoneFragment::class.java.name

        // Copies data into a SpannableStringBuilder and adds italic, underline, bold and colour
        // spans over known labels. Labels are found with indexOf on the plain string; the indices
        // match because the builder starts as an exact copy. Each span ends at its start plus the
        // label's length, e.g. "tasks:" found at 40 gets 40..46. A label is styled only when it is
        // found past index 0.
        fun buildSummarySpannable(context: Context?, data: String?): SpannableStringBuilder {
            // data!! throws when data is null.
            val summaryTxt: String = data!!
            // look for location of conditions:
            val startConditions =
                summaryTxt.indexOf("conditions:")
            // These indexOf calls return only the first occurrence, so only that one is styled.
            // The three do-while loops further down style every occurrence of their labels.
            val startTasks = summaryTxt.indexOf("tasks:")
            val startAutoAction = summaryTxt.indexOf("Auto action configuration:")
            //
            // Section header strings
            //
            val startMyAir = summaryTxt.indexOf("MyAir:")
            val startMyLights = summaryTxt.indexOf("MyLights:")
            val startMyPlace = summaryTxt.indexOf("MyPlace:")
            val startSonos = summaryTxt.indexOf("Sonos:")
            //

            val summaryTxt2 = SpannableStringBuilder()
            summaryTxt2.append(summaryTxt)

            //Underline and italicise conditions:
            if (startConditions > 0) {
                // 11 is the length of "conditions:".
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    startConditions,
                    startConditions + 11,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    UnderlineSpan(),
                    startConditions,
                    startConditions + 11,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

            }

            //Underline and italicise tasks:
            if (startTasks > 0) {
                // 6 is the length of "tasks:".
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    startTasks,
                    startTasks + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    UnderlineSpan(),
                    startTasks,
                    startTasks + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            //Underline Auto action configuration
            if (startAutoAction > 0) {
                // 26 is the length of "Auto action configuration:". This label is underlined but
                // not italic.
                summaryTxt2.setSpan(
                    UnderlineSpan(),
                    startAutoAction,
                    startAutoAction + 26,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            //
            // Color the section headers
            //
            if (startMyAir > 0) {
                // Section headers get a colour resource and bold, with no underline. context is
                // dereferenced only inside these branches, so a null context fails only when a
                // header is present. 6 is the length of "MyAir:".
                val color = context!!.resources.getColor(R.color.myair_background)
                summaryTxt2.setSpan(
                    ForegroundColorSpan(color),
                    startMyAir,
                    startMyAir + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startMyAir,
                    startMyAir + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Same pattern, with 9 for "MyLights:".
            if (startMyLights > 0) {
                val color = context!!.resources.getColor(R.color.mylights_foreground_summary)
                summaryTxt2.setSpan(
                    ForegroundColorSpan(color),
                    startMyLights,
                    startMyLights + 9,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startMyLights,
                    startMyLights + 9,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Same pattern, with 8 for "MyPlace:".
            if (startMyPlace > 0) {
                val color = context!!.resources.getColor(R.color.mythings_background)
                summaryTxt2.setSpan(
                    ForegroundColorSpan(color),
                    startMyPlace,
                    startMyPlace + 8,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startMyPlace,
                    startMyPlace + 8,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Same pattern, with 6 for "Sonos:".
            if (startSonos > 0) {
                val color = context!!.resources.getColor(R.color.mylauncher_background)
                summaryTxt2.setSpan(
                    ForegroundColorSpan(color),
                    startSonos,
                    startSonos + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startSonos,
                    startSonos + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }



            //Underline and italicise the remaining headings:
            var start = 0
            // start is the search origin and found is the latest match. Each pass moves start past
            // the match, e.g. "open zones:" at 30 sets start to 41. When indexOf returns -1, found
            // > 0 is false and the loop ends.
            var found: Int
            // Find all occurrences of the string
            do {
                // When found is -1, start becomes 10 but is never used, because the loop exits.
                found = summaryTxt.indexOf("open zones:", start)
                // Modify the search to start after the found string
                start = found + 11
                if (found > 0) {
                    summaryTxt2.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        found,
                        found + 11,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryTxt2.setSpan(
                        UnderlineSpan(),
                        found,
                        found + 11,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } while (found > 0)

            // Reset so the next label is searched from the beginning of the text.
            start = 0
            do {
                // 13 is the length of "will turn on:".
                found = summaryTxt.indexOf("will turn on:", start)
                // Modify the search to start after the found string
                start = found + 13
                if (found > 0) {
                    summaryTxt2.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        found,
                        found + 13,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryTxt2.setSpan(
                        UnderlineSpan(),
                        found,
                        found + 13,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } while (found > 0)

            // Reset again for the next label.
            start = 0
            do {
                // 14 is the length of "will turn off:". That text does not contain "will turn
                // on:", so the two loops never mark the same characters.
                found = summaryTxt.indexOf("will turn off:", start)
                // Modify the search to start after the found string
                start = found + 14
                if (found > 0) {
                    summaryTxt2.setSpan(
                        StyleSpan(Typeface.ITALIC),
                        found,
                        found + 14,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    summaryTxt2.setSpan(
                        UnderlineSpan(),
                        found,
                        found + 14,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } while (found > 0)

            // These four labels are styled at their first occurrence only. Their lengths are 13,
            // 15, 10 and 11.
            val startUp = summaryTxt.indexOf("will move up:")
            val startDown = summaryTxt.indexOf("will move down:")
            val startOpen = summaryTxt.indexOf("will open:")
            val startClose = summaryTxt.indexOf("will close:")
            if (startUp > 0) {
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    startUp,
                    startUp + 13,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    UnderlineSpan(),
                    startUp,
                    startUp + 13,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (startDown > 0) {
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    startDown,
                    startDown + 15,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    UnderlineSpan(),
                    startDown,
                    startDown + 15,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (startOpen > 0) {
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    startOpen,
                    startOpen + 10,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    UnderlineSpan(),
                    startOpen,
                    startOpen + 10,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (startClose > 0) {
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    startClose,
                    startClose + 11,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    UnderlineSpan(),
                    startClose,
                    startClose + 11,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // First occurrence only. 10 and 11 are the lengths of "will play:" and "will pause:".
            val startPlay = summaryTxt.indexOf("will play:")
            val startPause = summaryTxt.indexOf("will pause:")
            if (startPlay > 0) {
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    startPlay,
                    startPlay + 10,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    UnderlineSpan(),
                    startPlay,
                    startPlay + 10,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (startPause > 0) {
                summaryTxt2.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    startPause,
                    startPause + 11,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                summaryTxt2.setSpan(
                    UnderlineSpan(),
                    startPause,
                    startPause + 11,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return summaryTxt2
        }
    }

    /**
     * Inflates the layout, wires the back button to onClick, and adds two ViewTreeObserver
     * listeners that drive the scroll hint. The views live in lateinit fields, so onResume and
     * these callbacks rely on this having run first.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_monitor_edit_phone, container, false)

        textViewMonitorName = v.findViewById<View>(R.id.MonitorNameTxt) as TextView

        val editButton = v.findViewById<View>(R.id.btnBack)
        editButton.setOnClickListener(this)

        this.monitorSummaryTextScrollView =
            v.findViewById(R.id.monitorSummaryTextScrollView) as ScrollView
        this.monitorSummaryText = v.findViewById(R.id.monitorSummaryText) as TextView
        this.scrollForMoreText = v.findViewById(R.id.scrollForMoreText) as TextView

        // Neither listener is removed here, so both stay attached to this observer for as long as
        // it is alive.
        val vto = monitorSummaryTextScrollView.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Compares the scroll view's own height with the height of its only child; a
                // negative dif means the content is taller. E.g. a 400 px viewport and a 650 px
                // child give -250, so the hint shows and blinks.
                val scrollViewHeight = monitorSummaryTextScrollView.measuredHeight
                val scrollContainerHeight = monitorSummaryTextScrollView.getChildAt(0).height
                val dif = scrollViewHeight - scrollContainerHeight
                if (dif < 0) {
                    // This runs on every global layout pass while the content overflows, so
                    // startAnimation restarts the blink each time.
                    scrollForMoreText.visibility = View.VISIBLE
                    // Set the animation duration to 1500 ms
                    blinkAnimation.duration = 1500
                    blinkAnimation.startOffset = 300

                    // Set the Animation state to Reverse mode
                    blinkAnimation.repeatMode = Animation.REVERSE
                    // REVERSE with INFINITE repeats makes the hint fade in and out until
                    // clearAnimation is called.
                    blinkAnimation.repeatCount = Animation.INFINITE

                    // Start Animation for the scroll hint
                    scrollForMoreText.startAnimation(blinkAnimation)
                } else {
                    // GONE frees the hint's space when everything fits.
                    scrollForMoreText.visibility = View.GONE
                }
            }
        });

        vto.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            // Fires on any scroll in this view tree, not only in this scroll view. INVISIBLE keeps
            // the hint's space, so the layout does not shift; a later layout pass with overflowing
            // content can show the hint again.
            override fun onScrollChanged() {
                scrollForMoreText.clearAnimation()
                scrollForMoreText.visibility = View.INVISIBLE
            }
        })

        return v
    }

    /**
     * Registering here replaces the adapter's use of the same store setter. Unregistering passes
     * null.
     */
    fun registerMonitorListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.instance.dataStorage.monitorStore
                .setOnMonitorChangeListener(this)
        }
    }

    fun unregisterMonitorListener() {
        synchronized(MasterStore::class.java) {
            MasterStore.instance.dataStorage.monitorStore
                .setOnMonitorChangeListener(null)
        }
    }

    /**
     * Reverses onResume: clears the store's newMonitor flag, drops the change listener, returns
     * the summary to the top and unregisters the broadcast receiver.
     */
    override fun onPause() {
        super.onPause()
        synchronized(MasterStore::class.java) {
            MasterStore.instance.dataStorage.monitorEditStore.newMonitor = false
        }

        unregisterMonitorListener()
        monitorSummaryTextScrollView.scrollTo(0, 0)

        // An IllegalArgumentException from unregistering is logged through AppUtils and not
        // rethrown, so onPause still completes.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(monitorReceiver)

        } catch (e: IllegalArgumentException) {
            AppUtils.logError(e)
        }
    }

    /**
     * Registers the store listener before reading editMonitorData. The broadcast receiver is
     * registered last, after the views are filled.
     */
    override fun onResume() {
        super.onResume()

        registerMonitorListener()

        synchronized(MasterStore::class.java) {
            val monitorEditStore = MasterStore.instance.dataStorage.monitorEditStore

            val name = monitorEditStore.editMonitorData.name

            textViewMonitorName.text = name
            // onMonitorUpdated and the receiver compare incoming ids against this value, so it
            // must be set before either can act.
            monitorId = monitorEditStore.editMonitorData.id
            monitorName = monitorEditStore.editMonitorData.name

            //
            // Set text for monitor summary
            //
            val monitorData = monitorEditStore.editMonitorData
            // The summary is replaced only when autoActionSummary is non-null; otherwise the
            // TextView keeps its earlier text. The shown text is monitorSummary followed directly
            // by the auto action text.
            val text = monitorData.actions.autoActionSummary
            if (text != null) {
                var summaryText =
                    monitorData.monitorSummary
                summaryText = summaryText + text
                // BufferType.SPANNABLE keeps the spans built by buildSummarySpannable.
                this.monitorSummaryText.setText(
                    buildSummarySpannable(context, summaryText),
                    TextView.BufferType.SPANNABLE
                );
            }
        }
        // Same action string that MonitorUpdateReceiver checks.
        val filter = IntentFilter("com.renrilin.advantage.monitorUpdate")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(monitorReceiver, filter)
    }

    /**
     * Chooses a monitors page by the prefix of the last saved fragment name, e.g. a name starting
     * with "FragmentAircon" leads to "FragmentAirconMonitors". A null name, or one with none of
     * the three prefixes, does nothing.
     */
    override fun onClick(view: View) {

        if (view.id == R.id.btnBack) {
            val lastMonitorPage: String? =
                SharedPreferencesStore.getLastFragment(requireContext())
            if (lastMonitorPage == null)
                return
            else if (lastMonitorPage.startsWith("FragmentLights")) {
                AppUtils.showMainMessage(activity, "FragmentLightsMonitors",0)
            } else if (lastMonitorPage.startsWith("FragmentThingsMonitors")) {
                AppUtils.showMainMessage(activity, "FragmentThingsMonitors", 0)
            } else if (lastMonitorPage.startsWith("FragmentAircon")) {
                AppUtils.showMainMessage(activity, "FragmentAirconMonitors", 0)
            }
        }
    }

    /**
     * Left empty: only name updates for the shown monitor change this screen.
     */
    override fun onMonitorAdded(monitorId: String?, position: Int, count: Int) {

    }

    override fun onMonitorRemoved(monitorId: String?, position: Int, count: Int) {

    }

    /**
     * Updates the header only when the id equals monitorId and the store holds a non-null name for
     * that monitor. Unlike the receiver, this path does not write the name back into
     * editMonitorData.
     */
    override fun onMonitorUpdated(monitorId: String?, position: Int) {
        if (monitorId != null && monitorId == this.monitorId) {

            synchronized(MasterStore::class.java) {
                val monitorStore = MasterStore.instance.dataStorage.monitorStore

                val monitor: Monitor? =
                    monitorStore.getMonitor(monitorId)
                if (monitor != null) {
                    val name = monitor.name
                    if (name != null) {
                        textViewMonitorName.text = monitor.name
                    }
                }
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a registered receiver does not keep it in
     * memory. If the fragment has been collected, onReceive returns at once.
     */
    private class MonitorUpdateReceiver internal constructor(fragment: MonitorEditPhoneFragment) :
        BroadcastReceiver() {
        private val fragmentRef: WeakReference<MonitorEditPhoneFragment> =
            WeakReference(fragment)

        override fun onReceive(context: Context, intent: Intent) {
            val fragment = fragmentRef.get() ?: return

            // A monitorUpdate broadcast acts only when its monitorId extra is non-null and equals
            // the fragment's monitorId.
            if (intent.action != null) {
                if (intent.action == "com.renrilin.advantage.monitorUpdate") {
                    val monitorId = intent.getStringExtra("monitorId")
                    if (monitorId != null) {
                        synchronized(MasterStore::class.java) {
                            val instance =
                                MasterStore.instance

                            val monitorStore = instance.dataStorage.monitorStore

                            if (fragment.monitorId != null && fragment.monitorId == monitorId) {
                                val monitor =
                                    monitorStore.getMonitor(monitorId)
                                if (monitor != null) {
                                    val name = monitor.name
                                    if (name != null) {
                                        // Writing the name into the edit data keeps it in step
                                        // with the header, so the next onResume shows the new name
                                        // as well.
                                        instance.dataStorage.monitorEditStore
                                            .editMonitorData.name = name
                                        fragment.textViewMonitorName.text = monitor.name
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Reached only by intents with no action. An intent with a different action is
                // dropped without a log.
                Timber.d("Warning null intent.getAction")
            }
        }
    }
}
