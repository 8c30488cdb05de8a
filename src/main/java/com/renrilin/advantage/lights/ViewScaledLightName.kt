/*
 * Declares an AutoSizeEmojiTextView subclass that passes two companion-object SparseIntArray
 * caches to the superclass, so all of its instances share them. It supplies a fixed example string
 * and refuses every touch event.
 */
package com.renrilin.advantage.lights

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import com.renrilin.advantage.AutoSizeEmojiTextView

class ViewScaledLightName @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AutoSizeEmojiTextView(context, attrs, defStyle) {

    companion object{
        // caches shared by all instances of this view
        private val keyMapA = SparseIntArray()
        private val keyMapB = SparseIntArray()
    }
    init {
        // Each instance hands the same two shared maps to the superclass.
        super.setCaches(keyMapA, keyMapB)
    }

    override fun getExampleString(): String {
        return "Lpwing Room"
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false marks every touch as unhandled, so the event goes on to the parent view
        // instead of stopping here.
        return false
    }
}
