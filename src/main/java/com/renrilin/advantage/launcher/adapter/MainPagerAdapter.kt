/*
 * Supplies fifteen fixed pages to a LockableViewPager, mapping each PAGE_ index to a fragment that
 * is given its index, and most are also given the pager. Twelve pages come from fragments created
 * lazily once per adapter and reused on every getItem call. The three app drawer pages are built
 * anew on each call. Because destroyItem does nothing, a page the adapter has added is never
 * removed or saved by it, and only the current page is resumed.
 */
package com.renrilin.advantage.launcher.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.renrilin.advantage.AdvancedInfoFragment
import com.renrilin.advantage.AdvancedSetupFragment
import com.renrilin.advantage.FragmentRenameSystem
import com.renrilin.advantage.HueSensorsSetupFragment
import com.renrilin.advantage.IntegrationFragment
import com.renrilin.advantage.RemoteAccessFragment
import com.renrilin.advantage.doorbell.DoorBellDeviceSetupFragment
import com.renrilin.advantage.doorbell.DoorBellEventsFragment
import com.renrilin.advantage.doorbell.DoorBellListFragment
import com.renrilin.advantage.doorbell.DoorbellLiveViewFragment
import com.renrilin.advantage.doorbell.FragmentDoorBellSetup
import com.renrilin.advantage.launcher.fragments.AppDrawerFilterFragment
import com.renrilin.advantage.launcher.fragments.AppDrawerFragment
import com.renrilin.advantage.launcher.fragments.AppDrawerSonosFragment
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.locks.LockListFragment

/**
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page in view reach the resumed state, while
 * the others stop at started.
 */
internal class MainPagerAdapter(mgr: FragmentManager,
                                private val viewPager: LockableViewPager) : FragmentStatePagerAdapter(mgr, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The values run contiguously from 0, so each constant's value is also its place in the pager.
     */
    companion object {
        const val PAGE_0 = 0
        const val PAGE_1 = 1
        const val PAGE_2 = 2
        const val PAGE_3 = 3
        const val PAGE_4 = 4
        const val PAGE_5 = 5
        const val PAGE_6 = 6
        const val PAGE_7 = 7
        const val PAGE_8 = 8
        const val PAGE_9 = 9
        const val PAGE_10 = 10
        const val PAGE_11 = 11
        const val PAGE_12 = 12
        const val PAGE_13 = 13
        const val PAGE_14 = 14

        /**
         * Must stay one more than the highest PAGE_ constant handled in getItem, here 14 + 1 = 15.
         */
        const val PAGE_COUNT = 15
    }

    /**
     * Skipping the superclass call also skips removing the fragment and saving its state, so an
     * instantiated page stays attached.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Pages are kept; nothing is destroyed here.
    }

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    /**
     * For cached pages, each call invokes the page's setup method again on the same instance and
     * returns its result. For pages 6 to 8, each call creates a new fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            PAGE_0 -> {
                // The first read of a lazy page field builds its fragment, and later reads reuse
                // that fragment.
                doorBellListPage.withPosition(PAGE_0, viewPager)
            }
            PAGE_1 -> {
                doorBellSetupPage.configure(PAGE_1, viewPager)
            }
            PAGE_2 -> {
                // Pages 2, 3 and 4 receive only their index, not the pager.
                doorbellLiveViewPage.withPosition(PAGE_2)
            }
            PAGE_3 -> {
                doorBellDeviceSetupPage.withPosition(PAGE_3)
            }
            PAGE_4 -> {
                doorBellEventsPage.newInstance(PAGE_4)
            }
            PAGE_5 -> {
                lockListPage.setPagerPosition(PAGE_5, viewPager)
            }
            PAGE_6 -> {
                // The three drawer pages use class-level factories, so each call yields a fresh
                // fragment rather than a cached one.
                AppDrawerSonosFragment.newInstance(PAGE_6, viewPager)
            }
            PAGE_7 -> {
                AppDrawerFragment.newInstance(PAGE_7, viewPager)
            }
            PAGE_8 -> {
                AppDrawerFilterFragment.newInstance(PAGE_8, viewPager)
            }
            PAGE_9 -> {
                advancedSetupPage.newInstance(PAGE_9, viewPager)
            }
            PAGE_10 -> {
                integrationPage.newInstance(PAGE_10, viewPager)
            }
            PAGE_11 -> {
                hueSensorsSetupPage.newInstance(PAGE_11, viewPager)
            }
            PAGE_12 -> {
                remoteAccessPage.newInstance(PAGE_12, viewPager)
            }
            PAGE_13 -> {
                advancedInfoPage.newInstance(PAGE_13, viewPager)
            }
            PAGE_14 -> {
                renameSystemPage.newInstance(PAGE_14, viewPager)
            }
            else -> AppDrawerFilterFragment.newInstance(position, viewPager)
        }
    }

    /**
     * Lazy uses the default synchronized mode, so the first read creates the fragment exactly
     * once, and that instance lives as long as the adapter.
     */
    private val doorbellLiveViewPage: DoorbellLiveViewFragment by lazy { createDoorbellLiveViewPage() }
    private val doorBellDeviceSetupPage: DoorBellDeviceSetupFragment by lazy { createDoorBellDeviceSetupPage() }
    private val doorBellEventsPage: DoorBellEventsFragment by lazy { createDoorBellEventsPage() }
    private val doorBellListPage: DoorBellListFragment by lazy { createDoorBellListPage() }
    private val doorBellSetupPage: FragmentDoorBellSetup by lazy { createDoorBellSetupPage() }
    private val lockListPage: LockListFragment by lazy { createLockListPage() }
    private val hueSensorsSetupPage: HueSensorsSetupFragment by lazy { createHueSensorsSetupPage() }
    private val integrationPage: IntegrationFragment by lazy { createIntegrationPage() }
    private val advancedInfoPage: AdvancedInfoFragment by lazy { createAdvancedInfoPage() }
    private val remoteAccessPage: RemoteAccessFragment by lazy { createRemoteAccessPage() }
    private val renameSystemPage: FragmentRenameSystem by lazy { createRenameSystemPage() }
    private val advancedSetupPage: AdvancedSetupFragment by lazy { createAdvancedSetupPage() }

    /**
     * Each create method returns a new fragment built with its no-argument constructor, and only
     * its own lazy field calls it.
     */
    private fun createDoorBellDeviceSetupPage(): DoorBellDeviceSetupFragment {
        return DoorBellDeviceSetupFragment()
    }

    private fun createDoorBellEventsPage(): DoorBellEventsFragment {
        return DoorBellEventsFragment()
    }

    private fun createDoorBellListPage(): DoorBellListFragment {
        return DoorBellListFragment()
    }

    private fun createDoorBellSetupPage(): FragmentDoorBellSetup {
        return FragmentDoorBellSetup()
    }

    private fun createDoorbellLiveViewPage(): DoorbellLiveViewFragment {
        return DoorbellLiveViewFragment()
    }

    private fun createLockListPage(): LockListFragment {
        return LockListFragment()
    }

    private fun createHueSensorsSetupPage(): HueSensorsSetupFragment {
        return HueSensorsSetupFragment()
    }

    private fun createIntegrationPage(): IntegrationFragment {
        return IntegrationFragment()
    }

    private fun createAdvancedInfoPage(): AdvancedInfoFragment {
        return AdvancedInfoFragment()
    }

    private fun createRemoteAccessPage(): RemoteAccessFragment {
        return RemoteAccessFragment()
    }

    private fun createRenameSystemPage(): FragmentRenameSystem {
        return FragmentRenameSystem()
    }

    private fun createAdvancedSetupPage(): AdvancedSetupFragment {
        return AdvancedSetupFragment()
    }
}
