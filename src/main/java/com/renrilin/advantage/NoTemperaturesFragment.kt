/*
 * Shows a screen for systems with no temperatures whose OK button returns to the last saved
 * fragment and, 60 seconds later, clears ActivityMain.promptedWorking.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.renrilin.advantage.myair5.R

class NoTemperaturesFragment : Fragment(), View.OnClickListener {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(
                R.layout.fragment_no_temperatures, container, false)

        rootView.findViewById<ImageView>(R.id.imgOKButtton).setOnClickListener(this)
        return rootView
    }

    override fun onClick(view: View) {
        if (view.id == R.id.imgOKButtton) {
            // The reset is posted only when ActivityMain and its handler exist; 60000 ms is 60
            // seconds.
            AppUtils.showMainMessage(activity,SharedPreferencesStore.getLastFragment(requireContext()), 0)

            ActivityMain.getInstance()?.mainHandler?.postDelayed(ResetRunnable(), 60000L)

        }
    }

    /**
     * Nested rather than inner, so the delayed task keeps no reference to the fragment.
     */
    private class ResetRunnable : Runnable {
        override fun run() {
            ActivityMain.promptedWorking.set(false)

        }
    }

}
