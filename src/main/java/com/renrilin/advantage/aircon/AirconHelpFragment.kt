package com.renrilin.advantage.aircon

import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseHelpFragment
import com.renrilin.advantage.SharedPreferencesStore
import com.renrilin.advantage.jsondata.MasterStore
import timber.log.Timber

class AirconHelpFragment : BaseHelpFragment() {

    /**
     * The page is recomputed on every read, so it follows whichever fragment and setup tags are
     * stored at that moment.
     */
    override val helpUrl: String get() {
        // If no aircon fragment tag has been saved, or no package name is known on the next line,
        // the getter returns an empty string before any branching.
        val fragTag = SharedPreferencesStore.lastAirconFragment ?: return ""
        val type = ActivityMain.packageNameRef ?: return ""
        when (fragTag) {
            "FragmentAircon" -> {
                // Each when takes the first matching branch, so the order of the substring checks
                // decides the page when a package name contains more than one keyword. A name with
                // none of the keywords gets the generic page.
                return when {
                    type.contains("ezone") -> {
                        "file:///android_asset/" + "aircon_help_aircon_ezone.html"
                    }
                    type.contains("anywair") -> {
                        "file:///android_asset/" + "aircon_help_aircon_fujitsu.html"
                    }
                    else -> {
                        "file:///android_asset/" + "aircon_help_aircon.html"
                    }
                }
            }
            "FragmentZones" -> {
                return when {
                    type.contains("zone10") -> {
                        // This holds the MasterStore class lock, which ProgramDaysFragment also
                        // takes, while getCurrentAirconKey runs and currentAircon is passed to
                        // isZone10OtherUnit. True selects the zone10e+ page and false selects the
                        // zone10e page.
                        synchronized(MasterStore::class.java) {
                            AirconFunctions.getCurrentAirconKey()
                            if (AirconFunctions.isZone10OtherUnit(MasterStore.getInstance().currentAircon)) {
                                ("file:///android_asset/"
                                        + "aircon_help_zones_zone10e+.html")
                            } else {
                                ("file:///android_asset/"
                                        + "aircon_help_zones_zone10e.html")
                            }
                        }
                    }
                    type.contains("ezone") -> {
                        "file:///android_asset/" + "aircon_help_zones_ezone.html"
                    }
                    type.contains("vams") -> {
                        "file:///android_asset/" + "aircon_help_zones_vams.html"
                    }
                    type.contains("anywair") -> {
                        "file:///android_asset/" + "aircon_help_zones_fujitsu.html"
                    }
                    else -> {
                        "file:///android_asset/" + "aircon_help_zones.html"
                    }
                }
            }
            "FragmentPrograms" -> {
                return when {
                    type.contains("zone10") -> {
                        // This is the same Zone10 lookup as for the zones page, here choosing
                        // between the two scenes pages.
                        synchronized(MasterStore::class.java) {
                            AirconFunctions.getCurrentAirconKey()
                            if (AirconFunctions.isZone10OtherUnit(MasterStore.getInstance().currentAircon)) {
                                ("file:///android_asset/"
                                        + "aircon_help_scenes_zone10e+.html")
                            } else {
                                ("file:///android_asset/"
                                        + "aircon_help_scenes_zone10e.html")
                            }
                        }
                    }
                    type.contains("ezone") -> {
                        "file:///android_asset/" + "aircon_help_scenes_ezone.html"
                    }
                    // Unlike the zones branch, this one uses AppUtils.isAnywair() rather than a
                    // package-name substring.
                    AppUtils.isAnywair() -> {
                        "file:///android_asset/" + "aircon_help_scenes_fujitsu.html"
                    }
                    else -> {
                        "file:///android_asset/" + "aircon_help_scenes.html"
                    }
                }
            }
            "FragmentProgramSetTime" -> return "file:///android_asset/" + "aircon_help_plans.html"
            "FragmentRemoteAccess" ->
                return when {
                    type.contains("ezone") -> {
                        "file:///android_asset/" + "remote_access_help_ezone.html"
                    }
                    AppUtils.isAnywair() -> {
                        "file:///android_asset/" + "remote_access_help_fujitsu.html"
                    }
                    else -> {
                        "file:///android_asset/" + "remote_access_help.html"
                    }
                }
            "FragmentAirconMonitors" -> {
                return when {
                    // The monitors pages depend on AppUtils mode checks rather than the package
                    // name, and each mode has a tablet page and a phone page chosen by
                    // helpContent.isTablet().
                    AppUtils.isEzoneMode() -> {
                        if (helpContent.isTablet()) {
                            "file:///android_asset/" + "aircon_help_monitors_ezone.html"
                        } else {
                            "file:///android_asset/" + "aircon_help_monitors_phone_ezone.html"
                        }
                    }
                    AppUtils.isAnywair() -> {
                        if (helpContent.isTablet()) {
                            "file:///android_asset/" + "myplace_help_monitors_fujitsu.html"
                        } else {
                            "file:///android_asset/" + "myplace_help_monitors_phone_fujitsu.html"
                        }
                    }
                    else -> {
                        if (helpContent.isTablet()) {
                            "file:///android_asset/" + "myplace_help_monitors.html"
                        } else {
                            "file:///android_asset/" + "myplace_help_monitors_phone.html"
                        }
                    }
                }
            }
            "FragmentAirconsSetup" -> {
                return when {
                    // When the last setup fragment was FragmentAdvancedSetup, the options pages
                    // are used. Any other setup tag, including a null one, falls through to the
                    // same remote access pages as FragmentRemoteAccess.
                    SharedPreferencesStore.lastSetupFragment == "FragmentAdvancedSetup" -> {
                        when {
                            type.contains("ezone") -> {
                                "file:///android_asset/" + "aircon_help_options_ezone.html"
                            }
                            AppUtils.isAnywair() -> {
                                "file:///android_asset/" + "aircon_help_options_fujitsu.html"
                            }
                            else -> {
                                "file:///android_asset/" + "aircon_help_options.html"
                            }
                        }
                    }
                    type.contains("ezone") -> {
                        "file:///android_asset/" + "remote_access_help_ezone.html"
                    }
                    AppUtils.isAnywair() -> {
                        "file:///android_asset/" + "remote_access_help_fujitsu.html"
                    }
                    else -> {
                        "file:///android_asset/" + "remote_access_help.html"
                    }
                }
            }
            else -> {
                // Unknown tags are only logged at debug level and produce an empty URL.
                Timber.d("Not setup to show help for fragment $fragTag")
                return ""
            }
        }
    }
}
