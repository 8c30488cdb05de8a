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
 * Fifteen fixed pages, at positions PAGE_0 to PAGE_14.
 */
internal class MainPagerAdapter(mgr: FragmentManager,
                                private val viewPager: LockableViewPager) : FragmentStatePagerAdapter(mgr, 1) {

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

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Pages are kept; nothing is destroyed here.
    }

    /**
     * The count is fixed and does not depend on any data.
     */
    override fun getCount(): Int {
        return PAGE_COUNT
    }

    /**
     * Positions 0 to 5 and 9 to 14 return a lazily created fragment held by this adapter, so each
     * call for one of those positions gets the same instance. Positions 6 to 8 build a new
     * fragment on every call. Any position outside 0 to 14 also gets a new AppDrawerFilterFragment
     * with that position.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            PAGE_0 -> {
                r6Page.withPosition(PAGE_0, viewPager)
            }
            PAGE_1 -> {
                l7Page.configure(PAGE_1, viewPager)
            }
            PAGE_2 -> {
                f5Page.withPosition(PAGE_2)
            }
            PAGE_3 -> {
                y5Page.withPosition(PAGE_3)
            }
            PAGE_4 -> {
                l6Page.newInstance(PAGE_4)
            }
            PAGE_5 -> {
                jPage.setPagerPosition(PAGE_5, viewPager)
            }
            PAGE_6 -> {
                // The literals 6, 7 and 8 equal PAGE_6, PAGE_7 and PAGE_8.
                AppDrawerSonosFragment.newInstance(6, viewPager)
            }
            PAGE_7 -> {
                AppDrawerFragment.newInstance(7, viewPager)
            }
            PAGE_8 -> {
                AppDrawerFilterFragment.newInstance(8, viewPager)
            }
            PAGE_9 -> {
                j0Page.newInstance(PAGE_9, viewPager)
            }
            PAGE_10 -> {
                j1Page.newInstance(PAGE_10, viewPager)
            }
            PAGE_11 -> {
                z0Page.newInstance(PAGE_11, viewPager)
            }
            PAGE_12 -> {
                f2Page.newInstance(PAGE_12, viewPager)
            }
            PAGE_13 -> {
                f0Page.newInstance(PAGE_13, viewPager)
            }
            PAGE_14 -> {
                j2Page.newInstance(PAGE_14, viewPager)
            }
            else -> AppDrawerFilterFragment.newInstance(position, viewPager)
        }
    }

    /**
     * Each page is created on first access and then kept for the adapter's lifetime. A new adapter
     * instance builds new fragments.
     */
    private val f5Page: DoorbellLiveViewFragment by lazy { createF5Page() }
    private val y5Page: DoorBellDeviceSetupFragment by lazy { createY5Page() }
    private val l6Page: DoorBellEventsFragment by lazy { createL6Page() }
    private val r6Page: DoorBellListFragment by lazy { createR6Page() }
    private val l7Page: FragmentDoorBellSetup by lazy { createL7Page() }
    private val jPage: LockListFragment by lazy { createJPage() }
    private val z0Page: HueSensorsSetupFragment by lazy { createZ0Page() }
    private val j1Page: IntegrationFragment by lazy { createJ1Page() }
    private val f0Page: AdvancedInfoFragment by lazy { createF0Page() }
    private val f2Page: RemoteAccessFragment by lazy { createF2Page() }
    private val j2Page: FragmentRenameSystem by lazy { createJ2Page() }
    private val j0Page: AdvancedSetupFragment by lazy { createJ0Page() }

    /**
     * These factories run at most once each, through the lazy properties above.
     */
    private fun createY5Page(): DoorBellDeviceSetupFragment {
        return DoorBellDeviceSetupFragment()
    }

    private fun createL6Page(): DoorBellEventsFragment {
        return DoorBellEventsFragment()
    }

    private fun createR6Page(): DoorBellListFragment {
        return DoorBellListFragment()
    }

    private fun createL7Page(): FragmentDoorBellSetup {
        return FragmentDoorBellSetup()
    }

    private fun createF5Page(): DoorbellLiveViewFragment {
        return DoorbellLiveViewFragment()
    }

    private fun createJPage(): LockListFragment {
        return LockListFragment()
    }

    private fun createZ0Page(): HueSensorsSetupFragment {
        return HueSensorsSetupFragment()
    }

    private fun createJ1Page(): IntegrationFragment {
        return IntegrationFragment()
    }

    private fun createF0Page(): AdvancedInfoFragment {
        return AdvancedInfoFragment()
    }

    private fun createF2Page(): RemoteAccessFragment {
        return RemoteAccessFragment()
    }

    private fun createJ2Page(): FragmentRenameSystem {
        return FragmentRenameSystem()
    }

    private fun createJ0Page(): AdvancedSetupFragment {
        return AdvancedSetupFragment()
    }
}
