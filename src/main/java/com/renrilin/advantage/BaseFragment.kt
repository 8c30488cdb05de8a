/*
 * Base fragment that tracks whether it is paused, clears window flags and hides the soft keyboard
 * on pause, and records which screen the app should start with. Shared services are fetched from
 * Koin when the fragment is built. The current aircon key is read under the MasterStore class
 * lock, which subclasses also use.
 */
package com.renrilin.advantage

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.renrilin.advantage.jsondata.MasterStore
import app.di2.LocalBroadcaster
import org.koin.java.KoinJavaComponent

open class BaseFragment : Fragment() {

    /**
     * Resolved from Koin when the fragment is constructed, so the Koin container must already be
     * started by then.
     */
    protected val hardwareInfo: HardwareDetector = KoinJavaComponent.get(HardwareDetector::class.java)
    protected val appSettings: LocalBroadcaster = KoinJavaComponent.get(LocalBroadcaster::class.java)

    /**
     * Starts true, and each lifecycle callback sets it before calling the superclass, so code
     * running inside those calls already sees the new state.
     */
    protected var isPaused = true

    override fun onPause() {
        isPaused = true
        super.onPause()
        requireActivity().window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        )

        // The keyboard is dismissed for whichever view holds focus in the activity; with no
        // focused view nothing happens.
        val view = requireActivity().currentFocus
        if (view != null) {
            val inputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onResume() {
        isPaused = false
        super.onResume()
    }

    /**
     * Only shows the stored lastMemberFragment value as a short message; nothing is saved.
     */
    protected fun saveSystemType() {
        val modifiedDate = SharedPreferencesStore.lastMemberFragment
        AppUtils.showMainMessage(activity, modifiedDate, Toast.LENGTH_SHORT)
    }

    protected fun saveCurrentScreen() {
        // Only the aircon screen also stores the current aircon key, and only when it is
        // non-empty; any other screen name sets no start flag.
        if (SharedPreferencesStore.getLastFragment(requireActivity()) == "FragmentAircon") {
            SharedPreferencesStore.setAppStartWithAircon(activity, true)
            val acKey = synchronized(MasterStore::class.java) {
                MasterStore.getInstance().getCurrentAirconKey()
            }
            if (acKey?.isNotEmpty() == true) {
                SharedPreferencesStore.setLastAircon(activity, acKey)
            }
        } else if (SharedPreferencesStore.getLastFragment(requireContext()) == "FragmentLights") {
            SharedPreferencesStore.setAppStartWithLights(activity, true)
        } else if (SharedPreferencesStore.getLastFragment(requireContext()) == "FragmentThings") {
            SharedPreferencesStore.setAppStartWithThings(activity, true)
        }
    }

    protected fun openDateSettings() {
        val intent = Intent(Settings.ACTION_DATE_SETTINGS)
        // NO_HISTORY keeps the settings activity off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        startActivity(intent)
    }

    companion object {
        private val className: String = BaseFragment::class.java.simpleName
    }
}
