package com.renrilin.advantage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.renrilin.advantage.myair5.R
import org.koin.java.KoinJavaComponent
import timber.log.Timber

abstract class BaseHelpFragment : Fragment() {

    protected val helpContent: HardwareDetector = KoinJavaComponent.get(HardwareDetector::class.java)

    /**
     * Each subclass supplies the page, and it is read again on every onResume.
     */
    protected abstract val helpUrl: String

    private lateinit var webview: WebView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_lights_help, container, false)
        webview = view.findViewById(R.id.help_webview)
        webview.webViewClient = WebViewClient()
        // LOAD_NO_CACHE skips the WebView cache, so every load fetches the page again.
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        return view
    }

    override fun onPause() {
        super.onPause()
        // Hidden here and made visible only by the callback set in onResume, so the old page is not seen
        // while the new one loads.
        webview.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        Timber.d(helpUrl)
        webview.loadUrl(helpUrl)

        // Wait until loading has finished before showing webview
        webview.postVisualStateCallback(
            987654L, object : WebView.VisualStateCallback() {
            override fun onComplete(requestId: Long) {
                webview.visibility = View.VISIBLE
            }
        })
    }
}
