/*
 * Shows a screen saying that an update is required, choosing the message text and the displayed
 * error code from the kind of pending message held by ActivityMain ("app", "json" or "xml") and
 * from substrings of the running app's package name. The view is filled once in onCreateView, and
 * the OK button is shown only in some of those cases. Its click goes to onClick, which hands
 * control back through ActivityMain's onFinished.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.renrilin.advantage.myair5.R

class TspUpgradeFragment : BaseFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_upgrade_tsp, container, false)

        // Version info
        val versionView = view.findViewById<TextView>(R.id.aa_version_text)
        versionView.text = "v15.1530 "

        val mainMessage = view.findViewById<TextView>(R.id.preloading_message_string)
        val okButton = view.findViewById<Button>(R.id.preloading_ok_button)
        okButton.setOnClickListener(this)
        // The button starts hidden and only the "app" branches that set VISIBLE show it, so it
        // stays hidden for the "json" kind, for every "xml" case and for the "app" case matching
        // "myair5".
        okButton.visibility = View.GONE
        val aaCodeMessage = view.findViewById<TextView>(R.id.preloading_message_aa_code_string)
        // The pending message is read once per view creation; null or any value other than the
        // three handled kinds matches no branch and leaves the layout's default texts in place.
        val code = ActivityMain.pendingMessage.get() as String?
        when (code) {
            "app" -> {
                // Package substrings are tested in order and the first match wins, so a package
                // name containing both "ezone" and "zone10" takes the "ezone" branch.
                if (ActivityMain.packageNameRef?.contains("ezone") == true) {
                    mainMessage.setText(R.string.error_AA94_ezone_tsp_need_update_message_on_phone)
                    aaCodeMessage.text = "AA94"
                    okButton.setText(R.string.error_AA94_AA109_AA116_button_text)
                    okButton.visibility = View.VISIBLE
                } else if (ActivityMain.packageNameRef?.contains("myair5") == true) {
                    mainMessage.setText(R.string.error_AA78_AA95_myplace_tsp_need_update_message_on_phone)
                    aaCodeMessage.text = "AA95"
                } else if (ActivityMain.packageNameRef?.contains("zone10") == true) {
                    mainMessage.setText(R.string.error_AA109_zone10e_tsp_need_update_message_on_phone)
                    aaCodeMessage.text = "AA109"
                    okButton.setText(R.string.error_AA94_AA109_AA116_button_text)
                    okButton.visibility = View.VISIBLE
                } else if (ActivityMain.packageNameRef?.contains("myair4") == true) {
                    mainMessage.setText(R.string.error_AA116_myair4_tsp_need_update_message_on_phone)
                    aaCodeMessage.text = "AA116"
                    okButton.setText(R.string.error_AA94_AA109_AA116_button_text)
                    okButton.visibility = View.VISIBLE
                } else  {
                    // Unmatched package: the code text is blanked and the main message keeps its
                    // layout default, but the button is still shown.
                    aaCodeMessage.text = ""
                    okButton.visibility = View.VISIBLE
                }
            }
            "json" -> {
                // This kind ignores the package name and always shows the same message resource
                // and code as the "myair5" branch of "app".
                mainMessage.setText(R.string.error_AA78_AA95_myplace_tsp_need_update_message_on_phone)
                aaCodeMessage.text = "AA95"
            }
            "xml" -> {
                if (ActivityMain.packageNameRef?.contains("ezone") == true) {
                    mainMessage.setText(R.string.error_AA74_ezone_tsp_need_update_message_on_phone)
                    aaCodeMessage.text = "AA74"
                } else if (ActivityMain.packageNameRef?.contains("myair5") == true) {
                    mainMessage.setText(R.string.error_AA78_AA95_myplace_tsp_need_update_message_on_phone)
                    // Same message resource as the AA95 cases, but a different code is displayed.
                    aaCodeMessage.text = "AA78"
                } else if (ActivityMain.packageNameRef?.contains("zone10") == true) {
                    mainMessage.setText(R.string.error_AA111_zone10e_tsp_need_update_message_on_phone)
                    aaCodeMessage.text = "AA111"
                } else if (ActivityMain.packageNameRef?.contains("myair4") == true) {
                    mainMessage.setText(R.string.error_AA118_myair4_tsp_need_update_message_on_phone)
                    aaCodeMessage.text = "AA118"
                } else {
                    aaCodeMessage.text = ""
                }
            }
        }

        return view
    }

    override fun onClick(view: View) {
        if (view.id == R.id.preloading_ok_button) {
            // If ActivityMain has no current instance, the safe call makes the click do nothing.
            ActivityMain.getInstance()?.onFinished()
        }
    }
}
