package com.renrilin.advantage

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.method.SingleLineTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.di2.LocalBroadcaster
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent.get

class GarageDoorPinFragment : BaseFragment(), View.OnClickListener {
    private lateinit var editPin: EditText
    private var pinErrorDialog: Dialog? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val v: View = inflater.inflate(R.layout.fragment_garage_door_pin_setup, container, false)
        editPin = v.findViewById(R.id.editPin)
        // Shows the pin on one line; any newline characters in the text display as spaces.
        editPin.transformationMethod = SingleLineTransformationMethod.getInstance()

        // Hides the soft keyboard when the user presses Done; the event is not consumed.
        editPin.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Hide the soft keyboard
                val imm: InputMethodManager =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editPin.getWindowToken(), 0)
            }
            // Returning false leaves the action unconsumed, so the editor's default Done handling
            // still runs after the keyboard is hidden.
            false
        }

        // Assiging the back button click to the onClick method in this class. Here the btnBack.setOnClickListener.
        val btnBack: Button = v.findViewById(R.id.btnBack)
        btnBack.setOnClickListener(this)

        //Assiging the save button click to the onClick method in this class. Here the btnSave.setOnClickListener.
        val btnSave: Button = v.findViewById(R.id.btnSave)
        btnSave.setOnClickListener(this)
        return v
    }

    /**
     * Closes any pin error dialog and drops its reference, so none stays open past this point.
     */
    override fun onPause() {
        super.onPause()

        // Dismisses any open pin error dialog
        dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // Restores the pin being edited, otherwise shows the stored pin
        synchronized(MasterStore::class.java) {
            val ms = MasterStore.instance
            // A saved in-progress edit wins over the stored pin and is cleared once restored, so
            // it applies to one onResume only; later calls show the stored pin.
            if (ms.garagePinUserEdit != null) {
                editPin.setText(ms.garagePinUserEdit)
                ms.garagePinUserEdit = null
            } else {
                if (ms.masterData.system.garageDoorSecurityPin != null) {
                    editPin.setText(ms.masterData.system.garageDoorSecurityPin)
                } else {
                    editPin.setText("")
                }
            }
        }
    }


    // Triggered if user click back or save button of the Garage PIN Setup fragment
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> {
                AppUtils.showMainMessageAction(
                    activity,
                    "FragmentAdvancedSetup",
                    0,
                    SharedPreferencesStore.lastAirconFragment
                )
            }

            R.id.btnSave -> {
                // Only the length is checked, so any 4 characters are accepted; shorter, longer or
                // empty entries show the error dialog and nothing is saved.
                if (editPin.text.toString().length == 4) {
                    // The pin is written, sent and broadcast under the MasterStore class lock, the
                    // same lock onResume and onConfigurationChanged take for this store.
                    synchronized(MasterStore::class.java) {
                        val ms = MasterStore.instance
                        val system = ms.masterData.system
                        system.garageDoorSecurityPin = editPin.text.toString()
                        ms.sendAirconSystemJson()
                        val lb: LocalBroadcaster = get(LocalBroadcaster::class.java)
                        lb.sendSystemDataUpdate()
                        AppUtils.showMainMessageAction(
                            activity,
                            "FragmentAdvancedSetup",
                            0,
                            SharedPreferencesStore.lastAirconFragment
                        )
                    }
                } else {
                    showPinErrorDialog()
                }
            }
        }
    }

    // Shows a dialog to inform the user about having entered an invalid (not 4-digit) pin
    private fun showPinErrorDialog() {
        val dlg = pinErrorDialog
        // A dialog that is already showing is kept, so repeated Save taps don't stack dialogs.
        if (dlg != null && dlg.isShowing) {
            return
        }
        pinErrorDialog = Dialog(requireContext())
        val dialog = pinErrorDialog!!
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_save_garage_pin_error_message)
        val window: Window = dialog.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)

        // Dismisses the dialog when OK is pressed
        val buttonOk = dialog.findViewById<View>(R.id.buttonOk)
        buttonOk.setOnClickListener { dismissDialog() }
        // Touches outside the dialog do not close it; the OK button does.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun dismissDialog() {
        pinErrorDialog?.dismiss()
        // Clearing the reference lets the next invalid save build a fresh dialog.
        pinErrorDialog = null
    }

    // Saves the user's current pin entry when the configuration changes, e.g. on rotation
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        synchronized(MasterStore::class.java) {
            val ms = MasterStore.instance
            // The next onResume restores this text and then clears it.
            ms.garagePinUserEdit = editPin.text.toString()
        }
    }

    companion object {
        private val TAG = GarageDoorPinFragment::class.java.name
    }
}
