/*
 * Routes each button of the advanced setup menu to its settings screen. onCreateView attaches one
 * click listener for every id in TARGETS, and onClick looks the clicked id up there. When a pager
 * was handed to newInstance and the entry has a page number, it flips that pager; otherwise it
 * asks AppUtils.showMainMessage to open the entry's tag on the main screen.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.myair5.R
import java.lang.ref.WeakReference

/**
 * The advanced setup menu: one button a settings screen. In the apps tab pager the screens that are
 * pager pages open there; the others (and all of them outside the pager) open on the main screen.
 */
class AdvancedSetupFragment : BaseFragment(), View.OnClickListener {
    /**
     * Weak, so this fragment never keeps the pager alive; a null or cleared reference sends every
     * button to the main screen instead.
     */
    private var pagerRef: WeakReference<LockableViewPager>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_advanced_setup, container, false)
        // Each id in TARGETS must exist in fragment_advanced_setup, since the found view is used
        // without a null check.
        for (id in TARGETS.keys) view.findViewById<View>(id).setOnClickListener(this)
        return view
    }

    override fun onClick(v: View) {
        // Ids missing from TARGETS are ignored. Example: btnRemoteAccess with a live pager goes to
        // page 12; btnGoogleHome, whose page is null, always goes to its main screen tag.
        val (page, tag) = TARGETS[v.id] ?: return
        val pager = pagerRef?.get()
        if (pager != null && page != null) {
            pager.setCurrentItem(page, false)
        } else {
            AppUtils.showMainMessage(activity, tag, 0)
        }
    }

    fun newInstance(position: Int, pager: LockableViewPager?): AdvancedSetupFragment {
        val f = AdvancedSetupFragment()
        f.pagerRef = WeakReference(pager)
        f.arguments = Bundle().apply { putInt("position", position) }
        return f
    }

    companion object {
        /** Button id to (apps tab pager page, main screen tag). */
        private val TARGETS: Map<Int, Pair<Int?, String>> = mapOf(
            R.id.btnIntegration to Pair(10, "FragmentIntegration"),
            R.id.btnHueSetup to Pair(11, "FragmentSetupHueSensors"),
            R.id.btnRemoteAccess to Pair(12, "FragmentRemoteAccess"),
            R.id.btnAdvancedInfo to Pair(13, "FragmentAdvanced"),
            R.id.btnRenameSystem to Pair(14, "FragmentRenameSystem"),
            R.id.btnGoogleHome to Pair(null, "FragmentGoogleHome"),
            R.id.btnRfSetup to Pair(null, "FragmentRFSetup"),
            R.id.btnGaragePin to Pair(null, "FragmentGarageDoorSecurityPinSetting"),
            R.id.btnLockSetup to Pair(null, "FragmentLockSetting"),
            R.id.btnRenameDevice to Pair(null, "FragmentRenameDevice"),
            R.id.btnAnalyticsLog to Pair(null, "FragmentAnalyticsLog"),
            R.id.btnRestoreBackup to Pair(null, "FragmentRestoreBackup"),
            R.id.btnRenameAircon to Pair(null, "FragmentRenameAircon"),
            R.id.btnMyAutoSetup to Pair(null, "FragmentSetupMyAuto"),
            R.id.btnSunsetLocation to Pair(null, "FragmentSetLocation")
        )
    }
}
