/*
 * Collects a four-digit activation code on a touch-screen system and sends it to the aircon; on
 * other hardware it only shows a note to use the wall screen. onCreateView binds the views and the
 * three buttons. onResume then picks one of the two layouts from hardwareInfo.isTsp(), and on the
 * code path it resets the input and wires the keyboard's Done action. The save button and Done
 * both go through submitCode, which checks the length, sends the code under the MasterStore lock
 * and then returns to the last shown fragment.
 */
package com.renrilin.advantage

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.data.AirconData.ActivationAction
import com.renrilin.advantage.data.AirconData.ActivationCodeStatus
import com.renrilin.advantage.jsondata.MasterStore
import com.renrilin.advantage.myair5.R

class ActivationFragment : BaseFragment(), View.OnClickListener {
    /**
     * These view references are filled in onCreateView and read with !! later, so onResume and
     * onClick rely on onCreateView having run first.
     */
    private var codeInput: EditText? = null
    private lateinit var backButton: View
    private var instructionText: TextView? = null
    private var titleLayout: View? = null
    private var codeLayout: View? = null
    private var nonTspInstructionText: TextView? = null

    /**
     * A code of any length other than four, such as "12", only reopens the keyboard. A code such
     * as "1234" is sent as an unlock, and the screen then moves to the last saved fragment.
     */
    private fun submitCode() {
        codeInput!!.let {
            if (it.text == null) return

            val code = it.text.toString()

            // The LengthFilter set in onResume caps input at four characters, so in practice this
            // branch catches codes that are too short.
            if (code.length != 4) {
                showKeyboard()
            } else {
                synchronized(MasterStore::class.java) {
                    val ms = MasterStore.getInstance()

                    // If any of the three logo PIN fields equals "MyPlace", the timed send is used
                    // with the extra argument 33; otherwise the plain unlock code is sent.
                    if (ms.masterData.system.logoPIN == "MyPlace"
                        || ms.masterData.system.myLightsLogoPIN == "MyPlace"
                        || ms.masterData.system.myPlaceLogoPIN == "MyPlace"
                    ) {
                        AirconFunctions.sendActivationWithTime(requireActivity(), code, ActivationAction.unlock, 33)
                    } else {
                        AirconFunctions.sendActivationCode(
                            requireActivity(),
                            code,
                            ActivationAction.unlock
                        )
                    }
                }

                // Navigation happens straight after the send call and does not wait for any reply.
                val fragment = SharedPreferencesStore.getLastFragment(requireContext())
                AppUtils.showMainMessage(requireActivity(), fragment, 0)
            }
        }
    }

    private fun showKeyboard() {
        codeInput!!.requestFocus()
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(codeInput, InputMethodManager.SHOW_FORCED)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_activation, container, false)
        codeInput = view.findViewById(R.id.editActivation)
        view.findViewById<View>(R.id.imgClearBtn).setOnClickListener(this)
        view.findViewById<View>(R.id.imgSaveBtn).setOnClickListener(this)
        instructionText = view.findViewById(R.id.activationInstruction)
        backButton = view.findViewById<View>(R.id.imgBackBtn)
        backButton.setOnClickListener(this)
        titleLayout = view.findViewById<View>(R.id.layoutTitle)
        codeLayout = view.findViewById<View>(R.id.layoutToEnterCode)
        nonTspInstructionText = view.findViewById(R.id.nonTspActivationInstruction)

        return view
    }

    /**
     * Runs every time the fragment becomes visible, so the input is cleared and reconfigured on
     * each resume, not only on the first.
     */
    override fun onResume() {
        super.onResume()
        // On non-TSP hardware the title and code entry are hidden, and a fixed instruction is
        // shown in their place.
        if (this.hardwareInfo.isTsp() == false) {
            titleLayout!!.visibility = View.GONE
            codeLayout!!.visibility = View.GONE
            nonTspInstructionText!!.visibility = View.VISIBLE
            instructionText!!.text = "Please go to your wall mounted touch screen to activate this system"
        } else {
            showKeyboard()
            codeInput!!.setText("")
            codeInput!!.isFocusable = true
            codeInput!!.isFocusableInTouchMode = true
            codeInput!!.typeface = Typeface.MONOSPACE
            codeInput!!.requestFocus()
            codeInput!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4))

            // Returning false leaves the Done action unconsumed, so the keyboard's default
            // handling still runs after submitCode.
            codeInput!!.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitCode()
                }
                false
            })

            val dealerPhoneNumber = AirconFunctions.dealerPhoneNumber
            // With no dealer number, trimIndent drops the blank first and last lines and the
            // shared indent, so a one-line help string lands on a new line after the base text.
            // Otherwise " on " and the number are appended.
            val dealerText = if (dealerPhoneNumber.length == 0) {
                ("\n     " +
                        "\n     " +
                        resources.getString(R.string.activationHelpFromAAActionString) +
                        "\n     ").trimIndent()
            } else {
                " on " + dealerPhoneNumber
            }

            instructionText!!.text = resources.getString(R.string.activationHelpString) + dealerText

            // An expired code hides the back button; any other status shows it again, since views
            // keep their state across resumes.
            if (AirconFunctions.activationCodeStatus == ActivationCodeStatus.expired)
                backButton.visibility = View.INVISIBLE
            else
                backButton.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Back only navigates when the status value is below noCode's value; otherwise the
            // click does nothing.
            R.id.imgBackBtn ->
                if (AirconFunctions.activationCodeStatus.value < ActivationCodeStatus.noCode.value) AppUtils.showMainMessage(
                    requireActivity(),
                    "FragmentAirconsSetup",
                    0
                )

            // Clearing is skipped when the field is already empty.
            R.id.imgClearBtn ->
                if (codeInput!!.length() > 0) {
                    if (codeInput!!.text == null) return
                    codeInput!!.setText("")
                }

            R.id.imgSaveBtn -> submitCode()
        }
    }
}
