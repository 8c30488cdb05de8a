/*
 * Inflates the scenes layout and returns it unchanged; no data, listeners or adapters are set up
 * from code.
 */
package com.renrilin.advantage.things

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.myair5.R

/**
 * Fragment showing the things scenes layout.
 */
class ThingsScenesFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_things_scenes, container, false)
    }
}
