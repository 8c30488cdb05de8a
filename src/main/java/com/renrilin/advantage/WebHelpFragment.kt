/*
 * Shows a web help page whose address is the "help.site" base followed by the pending message
 * text, and shows a back button that returns to either the loading screen or the last saved
 * fragment. helpUrl caches the last address it built, so later reads with no pending message keep
 * showing the same page.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R

class WebHelpFragment : BaseHelpFragment() {
    /**
     * Starts empty and holds the most recent address built by helpUrl.
     */
    private var lastHelpUrl: String = ""

    override val helpUrl: String
        get() {
            // A null or empty pending message returns the cached address, which is still empty
            // before the first build.
            if (ActivityMain.pendingMessage.get() == null || (ActivityMain.pendingMessage.get() as CharSequence).isEmpty()) {
                return lastHelpUrl
            }
            // The help site is read through the "help.site" setting (tests point it at a local page).
            lastHelpUrl = System.getProperty("help.site", "https://help-site.example/") + ActivityMain.pendingMessage.get()
            return lastHelpUrl
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view1 = super.onCreateView(inflater, container, savedInstanceState)
        val backButton = view1.findViewById<View>(R.id.back_button)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val lastFragment: String =
                    SharedPreferencesStore.getLastFragment(requireContext())
                // While comms are pending or idle, go back to the loading screen instead
                val newFragment = if (MasterStore.commsState.get() == 2 || MasterStore.commsState.get() == 0) "FragmentLoading" else lastFragment
                AppUtils.showMainMessage(activity, newFragment, 0)
            }
        })
        return view1
    }
}
