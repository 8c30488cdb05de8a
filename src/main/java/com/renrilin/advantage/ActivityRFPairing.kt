package com.renrilin.advantage

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import com.renrilin.advantage.myair5.R

/**
 * Activity that hosts RfSetupFragment.
 */
 class ActivityRFPairing : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rfpairing)
    }

    override fun onResume() {
        super.onResume()

        val args = bundleOf("calledFromActivityRFPairing" to true)
        // Runs on every resume, but the fragment is only added when it is not already present,
        // with the flag passed in its arguments.
        if (supportFragmentManager.findFragmentByTag(RfSetupFragment::class.simpleName) == null) supportFragmentManager.commit {
            setReorderingAllowed(true)
            replace<RfSetupFragment>(R.id.activity_rfpairing_fragment_container_view, RfSetupFragment::class.simpleName, args)
        }
    }


}
