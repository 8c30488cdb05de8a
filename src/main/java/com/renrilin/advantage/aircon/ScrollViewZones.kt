/*
 * Adds a single scroll helper to ScrollView, which finds its target row by view id.
 */
package com.renrilin.advantage.aircon

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import com.renrilin.advantage.myair5.R

/**
 * The scrolling list of zone rows on the zones screen, with the FreshAir row below them.
 */
class ScrollViewZones @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs) {

    /** Brings the FreshAir row into view once the rows are laid out. */
    fun scrollToFreshAir() {
        // Posted so it runs after the pending layout, once the row's top is known; with no
        // FreshAir row in the tree nothing happens.
        post {
            val freshAir = findViewById<View>(R.id.layoutFreshAir) ?: return@post
            smoothScrollTo(0, freshAir.top)
        }
    }
}
