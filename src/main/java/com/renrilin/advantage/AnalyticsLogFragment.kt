/*
 * Shows the analytics event log in a scrolling text view and keeps it current. onCreateView draws
 * the current value of the logger's eventsSubject once, then subscribes on the main thread so each
 * new list redraws the text. showLogs rebuilds stringBuilder on every call, and the email button
 * sends that same text, so the mail matches what was last shown. The subscription is disposed in
 * onDestroy, and because the instance is retained, onCreateView disposes any earlier subscription
 * before making a new one.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.libraryairconlightjson.Constants
import com.renrilin.advantage.myair5.R
import com.renrilin.advantage.systemlistener.AnalyticsLogger
import io.reactivex.disposables.Disposable
import org.koin.java.KoinJavaComponent
import app.di2.subscribeObservableMain

class AnalyticsLogFragment : BaseFragment(), View.OnClickListener {
    private val airconRepository: AirconFunctions = KoinJavaComponent.get(AirconFunctions::class.java)

    private lateinit var stringBuilder: StringBuilder
    private lateinit var logTextView: TextView
    private lateinit var logScrollView: ScrollView
    private lateinit var backButton: Button
    private lateinit var emailButton: Button

    private lateinit var analyticsSubscription: Disposable

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_analytics_log, container, false)
        logTextView = v.findViewById(R.id.logTextView)
        logScrollView = v.findViewById(R.id.logScrollView)
        backButton = v.findViewById(R.id.backButton)
        backButton.setOnClickListener(this)
        emailButton = v.findViewById(R.id.emailButton)
        emailButton.setOnClickListener(this)


        val logService: AnalyticsLogger = KoinJavaComponent.get(AnalyticsLogger::class.java)
        val lastEvents = logService.eventsSubject.value
        showLogs(lastEvents)
        // With retainInstance set, onCreateView can run again on the same instance after a
        // configuration change; disposing first keeps a single subscription redrawing the log.
        if (::analyticsSubscription.isInitialized) analyticsSubscription.dispose()
        analyticsSubscription =
            logService.eventsSubject.subscribeObservableMain { /* onNext */ logs -> showLogs(logs) }

        return v
    }

    override fun onDestroy() {
        analyticsSubscription.dispose()
        super.onDestroy()
    }

    private fun showLogs(logs: List<String>?) {
        if (logs != null) {
            // A new builder on each call, so entries are never appended twice. Inserting each
            // entry at index 0 reverses the list: [a, b, c] gives "c\nb\na\n", and trim drops the
            // final newline.
            stringBuilder = StringBuilder()
            // newest entries end up at the top
            for (json in logs) {
                stringBuilder.insert(0, json + "\n")
            }
            logTextView.text = stringBuilder.toString().trim()
            logScrollView.invalidate()
            // The newest entry is at the top, so the view scrolls there after each redraw.
            logScrollView.fullScroll(View.FOCUS_UP)
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.backButton -> AppUtils.showMainMessageAction(
                activity,
                "FragmentAdvancedSetup",
                0,
                NetworkAwareActivity.statusText.get()
            )
            R.id.emailButton -> {
                val to = Constants.CONTACT_EMAILS
                val deviceLabel: String =
                    airconRepository.getDeviceDescription("Analytics Logs for")
                val subject = airconRepository.getAirconInfoText()
                // This is the text from the last list showLogs rendered, newest first.
                val body = stringBuilder.toString()
                AppUtils.sendEmail(
                    to, deviceLabel,
                    subject + "\n Analytics Logs \n" + body.trim()
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it the subscription field, across configuration changes.
        retainInstance = true
    }
}
