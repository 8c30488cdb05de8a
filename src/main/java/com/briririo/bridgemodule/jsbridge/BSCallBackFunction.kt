/*
 * Being a fun interface lets BSBridgeWebView.send pass a plain lambda as the callback.
 */
package com.briririo.bridgemodule.jsbridge

/**
 * Answers one call the page made to a native handler.
 */
fun interface BSCallBackFunction {
    fun onCallBack(data: String?)
}
