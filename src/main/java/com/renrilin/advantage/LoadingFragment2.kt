/*
 * Builds the "What's New" screen shown before loading. It inflates the loading layout, hides the
 * normal startup widgets and fills the header, body and footer text views with strings chosen by
 * screen orientation and by whether the package name contains "ezone" or "anywair". The header
 * gets bold spans and the footer gets a link. The OK button hands control back through the
 * inherited listener's onFinished.
 */
package com.renrilin.advantage

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AlignmentSpan
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.renrilin.advantage.myair5.R
import java.util.regex.Pattern

class LoadingFragment2 : ListenerFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        val rootView = inflater.inflate(R.layout.fragment_loading, container, false)
        rootView.findViewById<TextView>(R.id.aa_version_text).text = "v15.1530 "
        // The loading-state widgets (status button, logo, starting text and, further down, the
        // progress bar) are hidden so that only the preloading message panel shows.
        rootView.findViewById<Button>(R.id.status_info).visibility = View.INVISIBLE
        rootView.findViewById<ImageView>(R.id.myplace_logo).visibility = View.INVISIBLE
        rootView.findViewById<TextView>(R.id.starting_text).visibility = View.INVISIBLE

        val preloadingMessageLayout = rootView.findViewById<View>(R.id.layout_preloading_message)
        preloadingMessageLayout.visibility = View.VISIBLE
        val preloadingMessageHeaderTV  = rootView.findViewById<TextView>(R.id.preloading_message_header_string)
        val preloadingMessageTV  = rootView.findViewById<TextView>(R.id.preloading_message_string)
        val preloadingMessageFooterTV  = rootView.findViewById<TextView>(R.id.preloading_message_footer_string)

        // build "What's New" message
        val packageName = ActivityMain.packageNameRef
        // The header has only an ezone variant, so any other package name, or a null one, gets the
        // default header.
        val preloadingMessageHeader = if (packageName != null && packageName.contains("ezone")) {
            getString(R.string.whats_new_message_header_ezone)
        } else {
            getString(R.string.whats_new_message_header)
        }
        var preloadingMessage = ""
        val preloadingMessageFooter = getString(R.string.whats_new_message_footer)
        val orientation = resources.configuration.orientation
        // The body comes from one of six strings: orientation picks the landscape or portrait set,
        // then "ezone" is tested before "anywair", so a name containing both gets the ezone text.
        preloadingMessage = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(ActivityMain.packageNameRef != null && ActivityMain.packageNameRef!!.contains("ezone")) getString(R.string.whats_new_message_ezone) else {
                if(ActivityMain.packageNameRef != null && ActivityMain.packageNameRef!!.contains("anywair")) getString(R.string.whats_new_message_anywair) else getString(R.string.whats_new_message)
            }
        } else {
            if(ActivityMain.packageNameRef != null && ActivityMain.packageNameRef!!.contains("ezone")) getString(R.string.whats_new_message_ezone_portrait) else {
                if (ActivityMain.packageNameRef != null && ActivityMain.packageNameRef!!.contains("anywair")) getString(R.string.whats_new_message_anywair_portrait) else getString(
                    R.string.whats_new_message_portrait
                )
            }
        }
        // format headers for bold
        val start1 = preloadingMessageHeader.indexOf("What's New", 0)
        // Bold spans use fixed lengths that equal the phrase lengths: 10 for "What's New" and 12
        // for "Amazon Alexa". indexOf returns -1 when a phrase is absent, and then the span is
        // skipped.
        val start2 = preloadingMessageHeader.indexOf("Amazon Alexa", 0)
        val styledText = SpannableStringBuilder()
        styledText.append(preloadingMessageHeader)
        if(start1 >= 0) {
            styledText.setSpan(StyleSpan(Typeface.BOLD), start1, start1 + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if(start2 >0 ) {
            styledText.setSpan(StyleSpan(Typeface.BOLD), start2, start2 + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        preloadingMessageHeaderTV.setText(styledText, TextView.BufferType.SPANNABLE)
        val styledText1 = SpannableStringBuilder()
        styledText1.append(preloadingMessage)
        // The whole body gets one normal-alignment span, from 0 to its length.
        styledText1.setSpan(
            AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, preloadingMessage.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        preloadingMessageTV.setText(styledText1)
        // The footer is set and linked only when the package name is known and does not contain
        // "anywair". With a null name, the footer view keeps whatever text the layout gives it.
        if (ActivityMain.packageNameRef != null && !ActivityMain.packageNameRef!!.contains("anywair")) {
            //no link for anywair customers
            preloadingMessageFooterTV.setText(preloadingMessageFooter)
            // The transform filter ignores the matched text, so every match of the pattern links
            // to the same whats_new_message_link URL.
            val filter = Linkify.TransformFilter { match, url -> getString(R.string.whats_new_message_link) }
            Linkify.addLinks(
                preloadingMessageFooterTV,
                Pattern.compile(getString(R.string.whats_new_message_pattern_to_linkify)),
                null,
                null,
                filter
            )
        }

        val aaCodeTV  = rootView.findViewById<TextView>(R.id.preloading_message_aa_code_string)
        val aaCode = resources.getString(R.string.whats_new_message_aa_code)
        // An empty code string hides the code view with GONE, so it takes no space in the panel.
        if (aaCode == "") {
            aaCodeTV.visibility = View.GONE
        } else
        {
            aaCodeTV.setText(R.string.whats_new_message_aa_code)
        }

        rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        // Tapping OK is the only way to leave this screen. If no listener is attached, the tap
        // does nothing.
        rootView.findViewById<View>(R.id.preloading_ok_button).setOnClickListener {
            listener?.onFinished()
        }
        return rootView
    }

}
