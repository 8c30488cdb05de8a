/*
 * Sits between JsHelper and the code that actually wires handlers onto the web view. It satisfies
 * JsBridgeInterface itself while holding a second JsBridgeInterface, so both layers share one
 * contract. It keeps no state beyond that single reference and adds no call-ordering rules of its
 * own.
 */
package com.briririo.bridgemodule.delegate

import android.content.Context
import com.briririo.bridgemodule.bean.AccountModel
import com.briririo.bridgemodule.interf.JsBridgeInterface
import com.briririo.bridgemodule.jsbridge.BSBridgeWebView
import com.briririo.bridgemodule.jsbridge.BSCallBackFunction

/**
 * Every method forwards its arguments unchanged to parseInterface, so all behaviour lives in the
 * wrapped implementation. JsHelper wraps JsBridgeImpl. To change behaviour, construct this with
 * another JsBridgeInterface rather than editing these methods.
 */
class JsBridgeDelegate(private val parseInterface: JsBridgeInterface) : JsBridgeInterface {

    override fun registerBasisJavaMethod(webView: BSBridgeWebView, block: (String, String) -> Unit) {
        parseInterface.registerBasisJavaMethod(webView, block)
    }

    /**
     * The Context is handed on without being stored here, so how long it is held depends only on
     * what parseInterface does with it.
     */
    override fun registerEncodeRndMethod(webView: BSBridgeWebView, context: Context, block: (String, String) -> Unit) {
        parseInterface.registerEncodeRndMethod(webView, context, block)
    }

    override fun registerAccountMethod(webView: BSBridgeWebView, account: AccountModel, block: (String, String) -> Unit) {
        parseInterface.registerAccountMethod(webView, account, block)
    }

    override fun callHistoryBackMethod(webView: BSBridgeWebView, block: (String, String) -> Unit) {
        parseInterface.callHistoryBackMethod(webView, block)
    }

    override fun registerGetCurrentLockPidMethod(webView: BSBridgeWebView, pid: String, block: (String, String) -> Unit) {
        parseInterface.registerGetCurrentLockPidMethod(webView, pid, block)
    }

    /**
     * The three-argument block keeps its named shape through this pass-through, so the lambda
     * given to JsHelper reaches the implementation as the same object.
     */
    override fun registerDialogMethodByJsCall(webView: BSBridgeWebView, block: (phoneNumber: String, userId: String, callback: BSCallBackFunction) -> Unit) {
        parseInterface.registerDialogMethodByJsCall(webView, block)
    }
}
