package com.renrilin.advantage

import android.content.Context

open class ListenerFragment : BaseFragment() {
    interface Listener {
        fun onFinished()
    }

    // Listener that would be activity containing this fragment
    var listener: Listener? = null

    /**
     * The listener is set only for ActivityMain. The cast throws if that activity does not
     * implement Listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Listener must implement interface
        if (context is ActivityMain) {
            listener = context as Listener
        }
    }
}
