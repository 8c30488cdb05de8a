package com.briririo.bridgemodule.impl

import android.content.Context
import com.briririo.bridgemodule.bean.AccountModel
import com.briririo.bridgemodule.interf.JsBridgeInterface
import com.briririo.bridgemodule.jsbridge.BSBridgeWebView
import com.briririo.bridgemodule.jsbridge.BSCallBackFunction
import com.google.gson.Gson

/**
 * The page's requests land in handlers named after each method; every block gets (handler name, data).
 * Calls the app starts (account, back key) send their data to the page handler of the same name, whose
 * answer reaches the block.
 */
class JsBridgeImpl : JsBridgeInterface {

    override fun registerBasisJavaMethod(webView: BSBridgeWebView, func: (String, String) -> Unit) =
        onPageCall(webView, "basisJava", func)

    override fun registerEncodeRndMethod(webView: BSBridgeWebView, context: Context, func: (String, String) -> Unit) =
        onPageCall(webView, "encodeRnd", func)

    override fun registerAccountMethod(webView: BSBridgeWebView, accountModel: AccountModel, func: (String, String) -> Unit) {
        onPageCall(webView, "account", func)
        webView.callHandler("account", Gson().toJson(accountModel))
    }

    override fun callHistoryBackMethod(webView: BSBridgeWebView, func: (String, String) -> Unit) {
        onPageCall(webView, "historyBack", func)
        webView.callHandler("historyBack", "")
    }

    override fun registerGetCurrentLockPidMethod(webView: BSBridgeWebView, pid: String, func: (String, String) -> Unit) =
        webView.registerHandler("getCurrentLockPid") { data, callback ->
            callback.onCallBack(pid)
            func("getCurrentLockPid", data ?: "")
        }

    override fun registerDialogMethodByJsCall(webView: BSBridgeWebView, func: (String, String, BSCallBackFunction) -> Unit) =
        webView.registerHandler("showDialog") { data, callback ->
            val json = Gson().fromJson(data ?: "{}", Map::class.java)
            func(json["phoneNumber"]?.toString() ?: "", json["userId"]?.toString() ?: "", callback)
        }

    private fun onPageCall(webView: BSBridgeWebView, name: String, func: (String, String) -> Unit) =
        webView.registerHandler(name) { data, callback ->
            func(name, data ?: "")
            callback.onCallBack("")
        }
}
