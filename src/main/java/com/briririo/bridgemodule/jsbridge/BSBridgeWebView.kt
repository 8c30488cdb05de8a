/*
 * Page calls arrive at send on the WebView's JavaScript thread. post moves them to the UI thread,
 * where the handler registered under that name runs, and its callback answers through callJs.
 * callHandler goes the other way, also through callJs, so evaluateJavascript is only reached from
 * a posted block. Register handlers before the page sends to them.
 */
package com.briririo.bridgemodule.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

/**
 * A WebView whose page and app call each other's handlers by name. The page calls
 * BSBridgeNative.send(name, data, callbackId) and gets the answer through
 * BSBridge.onResponse(callbackId, data); the app calls the page through BSBridge.onNativeCall(name, data),
 * whose answer comes back as BSBridgeNative.send(name, answer, "").
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
open class BSBridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    /**
     * Read only inside send's posted block. Registering the same name again replaces the earlier
     * handler.
     */
    private val handlers = HashMap<String, (String?, BSCallBackFunction) -> Unit>()

    init {
        settings.javaScriptEnabled = true
        // Shows the page this view's @JavascriptInterface methods, which here are only send.
        addJavascriptInterface(this, "BSBridgeNative")
    }

    fun registerHandler(name: String, handler: (data: String?, callback: BSCallBackFunction) -> Unit) {
        handlers[name] = handler
    }

    /**
     * The page's answer comes back to send with an empty callbackId. To receive it, register a
     * handler under the same name.
     */
    fun callHandler(name: String, data: String?) = callJs("BSBridge.onNativeCall", name, data)

    @JavascriptInterface
    fun send(name: String, data: String?, callbackId: String?) {
        // A name with no handler is dropped silently, so the page never gets a response. A null
        // callbackId is answered as "".
        post { handlers[name]?.invoke(data) { answer -> callJs("BSBridge.onResponse", callbackId ?: "", answer) } }
    }

    private fun callJs(function: String, first: String, data: String?) = post {
        // JSONObject.quote makes each argument a quoted, escaped JS string, so a double quote in
        // data cannot break the script. Null data is sent as "", so the page cannot tell null from
        // empty.
        evaluateJavascript("$function(${JSONObject.quote(first)}, ${JSONObject.quote(data ?: "")})", null)
    }
}
