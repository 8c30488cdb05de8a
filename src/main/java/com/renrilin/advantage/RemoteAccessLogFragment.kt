/*
 * Shows remote access log lines in a scrolling text view and lets the user email them along with
 * aircon information. On resume the view is cleared and refilled from the lines LogBuffer already
 * holds, and then it subscribes to the buffer's update stream. Updates are observed on the main
 * thread and passed to appendLogs, which either adds a line or removes the last one. The
 * subscription is disposed on pause, so onResume and onPause must stay paired.
 */
package com.renrilin.advantage

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renrilin.advantage.aircon.AirconFunctions
import com.renrilin.advantage.libraryairconlightjson.Constants
import com.renrilin.advantage.myair5.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.di2.LogBuffer
import app.di2.LogUpdate
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber

class RemoteAccessLogFragment : BaseFragment() {
    private lateinit var textLogs: TextView

    private var logsDisposable: Disposable? = null

    private val logRepository: LogBuffer = get(LogBuffer::class.java)
    private val airconHelper: AirconFunctions = get(AirconFunctions::class.java)

    /**
     * A Repeated update drops the last shown line. A RemoteDataLogUpdate appends a line, then
     * trims the oldest lines so that at most 400 remain by the view's line count. Any other
     * update, or null, is ignored.
     */
    private fun appendLogs(logUpdate: LogUpdate?) {
        if (logUpdate is LogUpdate.Repeated) {
            val text = textLogs.text
            // Starts two characters from the end to step over the trailing newline. Example: for
            // a\nb\n (length 4) the scan starts at b at index 2, stops at the newline at index 1,
            // and keeps a\n.
            var startIndex: Int = if (text.length > 2) {
                text.length - 2
            } else {
                0
            }
            val limit = 0

            // Remove the last line
            if (startIndex > limit) {
                while (startIndex > limit) {
                    if (text[startIndex] == '\n') {
                        break
                    }
                    startIndex--
                }

                val newText = text.subSequence(0, startIndex + 1)

                textLogs.text = newText
            }
        } else if (logUpdate is LogUpdate.RemoteDataLogUpdate) {
            textLogs.append(logUpdate.message + "\n")
            val lineCount = textLogs.lineCount
            val linesToRemove: Int = lineCount - 400
            if (linesToRemove>0) {
                val text = textLogs.text
                var startIndex = -1
                // Each pass moves startIndex to the next newline, so after the loop it sits on the
                // newline that ends the last line to delete. Example: with 402 lines, two passes
                // land on the second newline, and everything through it is deleted.
                for (i in 0 until linesToRemove) {
                    do {
                        startIndex++
                    } while (startIndex < text.length && text[startIndex] != '\n')
                }
                if (startIndex < text.length) {
                    textLogs.editableText.delete(0, startIndex + 1)
                } else {
                    // Fewer newlines were found than lines to remove, so the whole text is
                    // cleared.
                    textLogs.text = ""
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_remote_access_log, container, false)
        textLogs = root.findViewById(R.id.logs)
        textLogs.movementMethod = ScrollingMovementMethod()
        root.findViewById<FloatingActionButton>(R.id.myFAB).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    Timber.d("Clicked")
                    // The recipients depend on AppUtils.isAnywair(). The subject and body are the
                    // same in both branches, with the current log text appended to the body.
                    val isAnywair = AppUtils.isAnywair()
                    if (isAnywair) {
                        AppUtils.sendEmail(Constants.OEM_ASSIST_EMAILS,
                            airconHelper.getDeviceDescription("Adv Info for"),
                            airconHelper.getAirconInfoText() + "\n Remote access logs \n" + textLogs.text)
                    } else {
                        AppUtils.sendEmail(Constants.CONTACT_EMAILS,
                            airconHelper.getDeviceDescription("Adv Info for"),
                            airconHelper.getAirconInfoText() + "\n Remote access logs \n" + textLogs.text)
                    }
                }
            })


        return root
    }

    override fun onPause() {
        super.onPause()

        // Relies on onResume having set the subscription; the !! throws if onPause runs without
        // it.
        logsDisposable!!.dispose()
    }

    override fun onResume() {
        super.onResume()

        textLogs.text = ""
        // Locks the list returned by getLines while replaying it, so the list is not iterated
        // while other code holding the same lock changes it.
        synchronized(logRepository.getLines()) {
            logRepository.getLines().forEach { line ->
                textLogs.append(line + "\n")
            }
        }
        // Subscribes only after the replay, so buffered lines come first. Observing on the main
        // thread is needed because appendLogs touches the view.
        logsDisposable = get<LogBuffer>(LogBuffer::class.java).getUpdates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { logUpdate -> appendLogs(logUpdate) }
    }

    companion object {
        private val TAG = RemoteAccessLogFragment::class.java.simpleName
    }
}
