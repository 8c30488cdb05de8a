/*
 * Gives callers one static entry point for registering native handlers on a BSBridgeWebView. Each
 * public method first makes sure a delegate exists, then passes its arguments straight to it. By
 * default the delegate is created lazily as a JsBridgeDelegate around JsBridgeImpl. If a caller
 * has already assigned mDelegate, that instance is kept instead. Callers therefore need no setup
 * call, and Java code reaches these methods as static members through @JvmStatic.
 */
package com.briririo.bridgemodule

import android.content.Context
import com.briririo.bridgemodule.impl.JsBridgeImpl
import com.briririo.bridgemodule.bean.AccountModel
import com.briririo.bridgemodule.delegate.JsBridgeDelegate
import com.briririo.bridgemodule.jsbridge.BSBridgeWebView
import com.briririo.bridgemodule.jsbridge.BSCallBackFunction

/**
 * 告知原生js端需要获取的信息，原生端收到通知后返回对应的数据
 */
object JsHelper {

    @JvmStatic
    fun registerBasisJavaMethod(webView: BSBridgeWebView,
                                block: (String, String) -> Unit) {
        checkJsBridgeDelegateNull()
        mDelegate?.registerBasisJavaMethod(webView, block)
    }


    /**
     * Public and writable, so a delegate wrapping a different JsBridgeInterface can be installed;
     * assigning it before the first register call stops the default one from ever being built.
     */
    @JvmField
    var mDelegate: JsBridgeDelegate? = null

    /**
     * Synchronized on JsHelper, so two threads making their first call at the same time cannot
     * both build a default delegate; once the field is non-null, this leaves it untouched.
     */
    @Synchronized
    private fun checkJsBridgeDelegateNull() {
        if (mDelegate == null) {
            mDelegate = JsBridgeDelegate(JsBridgeImpl())
        }
    }

    /**
     * 获取传递过来的加密随机数
     *
     * @param block js中的callBack方法
     */
    @JvmStatic
    fun registerEncodeRndMethod(webView: BSBridgeWebView,
                                context: Context,
                                block: (String, String) -> Unit) {
        checkJsBridgeDelegateNull()
        mDelegate?.registerEncodeRndMethod(webView, context, block)
    }


    /**
     * 表示app完成用户的登录，将返回的token和用户信息传递给h5界面
     *
     * @param account 账户信息
     * @param block   js中的callBack方法
     */
    @JvmStatic
    fun registerAccountMethod(webView: BSBridgeWebView,
                              account: AccountModel,
                              block: (String, String) -> Unit) {
        checkJsBridgeDelegateNull()
        mDelegate?.registerAccountMethod(webView, account, block)
    }

    /**
     * 返回键
     *
     * @param block js中的callBack方法
     */
    @JvmStatic
    fun callHistoryBackMethod(webView: BSBridgeWebView,
                              block: (String, String) -> Unit) {
        checkJsBridgeDelegateNull()
        mDelegate?.callHistoryBackMethod(webView, block)
    }

    /**
     * js让Android给锁返回当前锁的pid
     *
     * @param block js中的callBack方法
     */
    @JvmStatic
    fun registerGetCurrentLockPidMethod(webView: BSBridgeWebView, pid: String, block: (String, String) -> Unit) {
        checkJsBridgeDelegateNull()
        mDelegate?.registerGetCurrentLockPidMethod(webView, pid, block)
    }

    /**
     * js申请显示弹窗
     */
    @JvmStatic
    fun registerDialogMethodByJsCall(webView: BSBridgeWebView,
                                     block: (phoneNumber: String, userId: String, callback: BSCallBackFunction) -> Unit) {
        checkJsBridgeDelegateNull()
        mDelegate?.registerDialogMethodByJsCall(webView, block)
    }

}
