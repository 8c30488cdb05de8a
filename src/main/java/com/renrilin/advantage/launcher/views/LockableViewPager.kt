/*
 * ViewPager whose swiping can be switched off. When swipeEnabled is false, both touch hooks return
 * false, so the pager neither intercepts nor consumes gestures. The one-argument constructor
 * starts locked and the XML-inflation constructor starts unlocked; setSwipeable changes it later.
 */
package com.renrilin.advantage.launcher.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LockableViewPager : ViewPager {
    private var swipeEnabled = false
    @JvmField
    var selectedPage = -1

    /**
     * A null context throws at the !! before the view is built.
     */
    constructor(context: Context?) : super(context!!) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        swipeEnabled = true
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (swipeEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (swipeEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    fun setSwipeable(swipeable: Boolean) {
        swipeEnabled = swipeable
    }
}
