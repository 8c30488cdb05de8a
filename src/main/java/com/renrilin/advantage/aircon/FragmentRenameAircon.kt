/*
 * Lets the user edit the aircon's name. onResume shows the keyboard and loads the current name,
 * cut to 12 characters, with the cursor at the end. onPause hides the keyboard and saves the
 * trimmed text through AirconFunctions.setAirconName. The Done key and the back button both post
 * the "FragmentAdvancedSetup" main message with the pending message. Leaving the screen that way
 * pauses the fragment, and that pause is what saves the name.
 */
package com.renrilin.advantage.aircon

import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import com.renrilin.advantage.AppUtils
import com.renrilin.advantage.BaseFragment
import com.renrilin.advantage.ActivityMain
import com.renrilin.advantage.myair5.R

class FragmentRenameAircon : BaseFragment(), View.OnClickListener {
    private var airconNameEdit: EditText? = null

    private var windowToken: IBinder? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_rename_aircon, container, false)
        // rootLayout is declared at the end of the class and made visible in onResume.
        rootLayout = root.findViewById<LinearLayout>(R.id.layoutRenameAircon)
        airconNameEdit = root.findViewById(R.id.edtAirconName)
        // Returning false lets the default handling of the editor action still run after the
        // message is posted.
        airconNameEdit!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AppUtils.showMainMessageAction(
                    activity,
                    "FragmentAdvancedSetup",
                    0,
                    ActivityMain.pendingMessage.get()
                )
            }
            false
        }
        root.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        return root
    }

    override fun onPause() {
        super.onPause()
        // The keyboard is hidden before the name is saved.
        AppUtils.showKeyboard(context, airconNameEdit, false)
        saveAirconName()
    }

    override fun onResume() {
        super.onResume()
        AppUtils.showKeyboard(context, airconNameEdit, true)
        var aName = AirconFunctions.airconName
        // A 15-character name is shown as its first 12 characters.
        if (aName.length > 12) {
            aName = aName.substring(0, 12)
        }
        airconNameEdit!!.setText(aName)
        airconNameEdit!!.setSelection(aName.length)
        rootLayout!!.visibility = View.VISIBLE
    }

    override fun  onClick(v: View) {
        if (v.id == R.id.btnBack) {
            AppUtils.showMainMessageAction(
                activity,
                "FragmentAdvancedSetup",
                0,
                ActivityMain.pendingMessage.get()
            )
        }
    }

    /**
     * Trims blanks from both ends by hand. It first advances startPos past blanks, then, once a
     * non-blank is found, moves endPos back. For example, "  Lounge " gives startPos 2 and endPos
     * 7, so the result is "Lounge".
     */
    private fun saveAirconName() {
        val s = airconNameEdit!!.text
        if (s != null) {
            // remove blanks in front and at back
            var startPos = 0
            var endPos = airconNameEdit!!.length() - 1
            var spaceSearch = false
            // For all-blank text, startPos runs past endPos and the result is empty.
            while (startPos <= endPos) {
                val char: Char
                if (spaceSearch) {
                    char = s[endPos]
                } else {
                    char = s[startPos]
                }
                // Any character up to and including the space counts as blank, control characters
                // included.
                val isSpace = char <= ' '
                if (!spaceSearch) {
                    if (!isSpace) {
                        spaceSearch = true
                    } else {
                        startPos++
                    }
                } else {
                    if (!isSpace) {
                        break
                    } else {
                        endPos--
                    }
                }
            }
            val trimmed = s.subSequence(startPos, endPos + 1).toString()
            // Empty text leaves the stored aircon name unchanged.
            if (trimmed.isNotEmpty()) {
                AirconFunctions.setAirconName(trimmed)
            }
        }
    }

    private var rootLayout: LinearLayout? = null
}
