/*
 * Lets the user edit the device nickname and saves it when the fragment pauses. onResume opens the
 * keyboard and fills the field with the current device name, cut to 22 characters, with the caret
 * at the end. Pressing Done or the back button calls AppUtils.showMainMessageAction with
 * FragmentAdvancedSetup. The onPause that follows hides the keyboard and stores the trimmed text.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.myair5.R

class RenameDeviceFragment : BaseFragment(), View.OnClickListener {
    private lateinit var renameDeviceLayout: LinearLayout
    private lateinit var edtDeviceName: EditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_rename_device, container, false)
        renameDeviceLayout = view.findViewById<LinearLayout>(R.id.layoutRenameDevice)
        edtDeviceName = view.findViewById<EditText>(R.id.edtDeviceName)
        // Returning false leaves the Done action unconsumed, so the editor's default handling
        // still runs.
        edtDeviceName.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AppUtils.showMainMessageAction(
                    activity,
                    "FragmentAdvancedSetup",
                    0,
                    NetworkAwareActivity.statusText.get()
                )
            }
            false
        }
        view.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        return view
    }

    override fun onPause() {
        super.onPause()
        AppUtils.showKeyboard(context, edtDeviceName, false)
        saveDeviceName()
    }

    override fun onResume() {
        super.onResume()
        AppUtils.showKeyboard(context, edtDeviceName, true)
        // Names longer than 22 characters are cut to their first 22 before being shown, so saving
        // the text unchanged stores the shortened form.
        var devName = AirconFunctions.getDeviceName(requireContext())
        if (devName.length > 22) {
            devName = devName.substring(0, 22)
        }

        edtDeviceName.setText(devName)
        edtDeviceName.setSelection(devName.length)
        renameDeviceLayout.visibility = View.VISIBLE
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.btnBack) AppUtils.showMainMessageAction(
            activity,
            "FragmentAdvancedSetup",
            0,
            NetworkAwareActivity.statusText.get()
        )

    }

    /**
     * Stores the name through SharedPreferencesStore.setDeviceNickname. Text made only of spaces
     * or control characters trims to empty and leaves the stored nickname unchanged.
     */
    private fun saveDeviceName() {
        val devName = edtDeviceName.text
        if (null == devName) {
            return
        }

        var str = devName.toString()
        // Trim the name before saving
        str = str.trim { it <= ' ' }
        if (str.isNotEmpty()) {
            SharedPreferencesStore.setDeviceNickname(activity, str)
        }
    }
}
