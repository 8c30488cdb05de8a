package com.renrilin.advantage.things

import android.content.Context
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import com.renrilin.advantage.AutoSizeEmojiTextView

/**
 * Thing name view used when renaming a single thing. The example string contains capital
 * letters and wide chars like 'w'.
 */
class ViewScaledThingNameInRenameSingleThing @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AutoSizeEmojiTextView(
    context, attrs, defStyleAttr
) {

    /**
     * This is set once in init rather than through a getter.
     */
    private val exampleString: String

    override fun getExampleString(): String = exampleString

    /**
     * Returning false leaves touches unconsumed, so the parent view receives them.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * The companion caches are shared by all instances of this class only.
     */
    companion object {
        private val sizeLevelsA = SparseIntArray()
        private val sizeLevelsB = SparseIntArray()
    }

    init {
        super.setCaches(sizeLevelsA, sizeLevelsB)
        exampleString = "Lpwing Room Eawwds"
    }
}
