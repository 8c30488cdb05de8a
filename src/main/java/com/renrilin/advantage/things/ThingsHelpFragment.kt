package com.renrilin.advantage.things

import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseHelpFragment
import com.renrilin.advantage.SharedPreferencesStore
import timber.log.Timber

/**
 * A fragment to show live help from the appropriate help html file as directed by the last mylights fragment caller
 */
class ThingsHelpFragment : BaseHelpFragment() {

    /**
     * The page is chosen from the fragment name last saved in SharedPreferencesStore. The setup
     * and monitors pages also depend on lastSetupFragment, isAnywair and isTablet.
     */
    override val helpUrl: String get() {
        val lastThingsFragment = SharedPreferencesStore.lastThingsFragment
        return when(lastThingsFragment) {
            "FragmentThingsSummary" -> // Show main summary help page
                "file:///android_asset/myplace_help_home.html"
            "FragmentThings" -> // Show help for groups
                "file:///android_asset/myplace_help_groups.html"
            "FragmentThingsScenes" -> // Show help page for schedule scenes
                "file:///android_asset/mylights_myplace_help_scenes.html"
            "FragmentThingsSetup" -> {
                // These names must match exactly the strings the setup screens store. Any other
                // value falls through to the setup buttons page.
                if (SharedPreferencesStore.lastSetupFragment == "FragmentAdvancedSetup") {
                        // Show help page for additional system scenes page
                        "file:///android_asset/myplace_mylights_advance_setup_help.html"
                } else if (SharedPreferencesStore.lastSetupFragment == "FragmentRemoteAccess") {
                    // Show help page for remote access page
                    if (AppUtils.isAnywair()) {
                        "file:///android_asset/remote_access_help_fujitsu.html"
                    } else {
                        "file:///android_asset/remote_access_help.html"
                    }
                } else if (SharedPreferencesStore.lastSetupFragment == "FragmentThingsGroupsRename") {
                    // Show help page for rename groups page
                    "file:///android_asset/myplace_manage_group_help.html"
                } else {
                        // Show help page for the add things or rename things setup screen
                        "file:///android_asset/myplace_help_setup_buttons.html"
                }
            }
            "FragmentThingsMonitors" -> {
                // Help for the monitors page, with a separate page for phones
                if (helpContent.isTablet()) {
                    // isTablet decides between the full monitors page and the phone page, and
                    // isAnywair then picks the variant of each.
                    if (AppUtils.isAnywair()) {
                        "file:///android_asset/myplace_help_monitors_fujitsu.html"
                    } else {
                        "file:///android_asset/myplace_help_monitors.html"
                    }
                } else {
                    if (AppUtils.isAnywair()) {
                        "file:///android_asset/myplace_help_monitors_phone_fujitsu.html"
                    } else {
                        "file:///android_asset/myplace_help_monitors_phone.html"
                    }
                }
            }
            else -> {
                // An unrecognised name is logged and an empty string is returned instead of a
                // page.
                Timber.d("Not setup to show help for fragment $lastThingsFragment")
                ""
            }
        }
    }

    companion object {
        private val TAG = ThingsHelpFragment::class.java.simpleName
    }
}
