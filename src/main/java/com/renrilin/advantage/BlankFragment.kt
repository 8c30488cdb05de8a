/*
 * A placeholder fragment whose whole view is one TextView, built in code from the inflater's
 * context and showing the fixed text "Blank"; no layout is inflated and the container is not used.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * A simple [Fragment] subclass.
 */
class BlankFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return TextView(inflater.context).apply {
            text = "Blank"
        }
    }

}
