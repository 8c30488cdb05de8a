/*
 * Picks which bundled HTML help page to show for the lights section. The choice uses the last
 * lights fragment name saved in SharedPreferencesStore and, for the setup screen only, the last
 * setup fragment name. The monitors page also depends on whether helpContent reports a tablet, and
 * the remote access page depends on AppUtils.isAnywair(). A name that is not recognised is logged
 * and gives an empty string.
 */
package com.renrilin.advantage.lights

import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseHelpFragment
import com.renrilin.advantage.SharedPreferencesStore
import timber.log.Timber

class LightsHelpFragment : BaseHelpFragment() {
    companion object {
        private val TAG = LightsHelpFragment::class.java.simpleName
    }

    /**
     * Picks the help page using the last fragment and the last setup fragment.
     */
    override val helpUrl: String get() {
        val lastFragment = SharedPreferencesStore.getLastLightsFragment()
        // The when is a statement, and every matching branch returns directly, so only unmatched
        // names reach the log line below.
        when (lastFragment) {
            "FragmentLights" -> {
                return "file:///android_asset/mylights_help_groups.html"
            }
            "FragmentLightsScenes" -> {
                return "file:///android_asset/mylights_myplace_help_scenes.html"
            }
            "FragmentLightsMonitors" -> {
                return if (helpContent.isTablet()) {
                    "file:///android_asset/myplace_help_monitors.html"
                } else {
                    "file:///android_asset/myplace_help_monitors_phone.html"
                }
            }
            "FragmentLightsSummary" -> {
                return "file:///android_asset/myplace_help_home.html"
            }
            "FragmentLightsSetup" -> {
                // The last setup fragment is read again for each comparison. A name other than the
                // three listed falls through to the general setup page. Example:
                // "FragmentRemoteAccess" with isAnywair() true gives
                // remote_access_help_fujitsu.html.
                return if (SharedPreferencesStore.getLastSetupFragment() == "FragmentAdvancedSetup") {
                    "file:///android_asset/myplace_mylights_advance_setup_help.html"
                } else if (SharedPreferencesStore.getLastSetupFragment() == "FragmentRemoteAccess") {
                    if (AppUtils.isAnywair())
                        "file:///android_asset/remote_access_help_fujitsu.html"
                    else
                        "file:///android_asset/remote_access_help.html"
                } else if (SharedPreferencesStore.getLastSetupFragment() == "FragmentLightsWizard") {
                    "file:///android_asset/light_help_wizard.html"
                } else {
                    "file:///android_asset/light_help_setup.html"
                }
            }
        }
        // Reached for any lastFragment, null included, that equals none of the five names above.
        Timber.d("Not setup to show help for fragment $lastFragment")
        return ""
    }
}
