/*
 * Intercepts back key events before the input method sees them and forwards them to one optional
 * listener, set through setOnImeBackKeyPressListener.
 */
package com.renrilin.advantage

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * Text field that tells its listener when the keyboard's back key closes it, so the text typed so
 * far can be saved.
 */
class EmojiEditTextBackKeyIntercept @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    interface BackKeyListener {
        fun onSaveRequested()
    }

    private var backKeyListener: BackKeyListener? = null

    fun setOnImeBackKeyPressListener(listener: BackKeyListener?) {
        backKeyListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up fires the listener, so one press calls it once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            backKeyListener?.onSaveRequested()
        }
        // The event is passed on, not consumed, so the keyboard still closes as usual.
        return super.onKeyPreIme(keyCode, event)
    }
}
