/*
 * Registers native handlers on a BSBridgeWebView so that page script can call into the app. Each
 * method takes the target web view plus a Kotlin function callback. Most callbacks take two
 * strings, and the dialog registration also receives a BSCallBackFunction. Some registrations need
 * extra input, such as an AccountModel, a Context or a pid string.
 */
package com.briririo.bridgemodule.interf;

import kotlin.jvm.functions.Function2;

import android.content.Context;

import com.briririo.bridgemodule.bean.AccountModel;
import com.briririo.bridgemodule.jsbridge.BSBridgeWebView;
import com.briririo.bridgemodule.jsbridge.BSCallBackFunction;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import androidx.annotation.NonNull;

/**
 * JsBridgeInterface
 * JsBridge接口
 */

public interface JsBridgeInterface {

    /**
     * Function2 returns Kotlin Unit, so a Java lambda passed here must return Unit.INSTANCE.
     */
    void callHistoryBackMethod(@NonNull BSBridgeWebView webView, @NonNull Function2<? super String, ? super String, Unit> func);

    void registerDialogMethodByJsCall(@NonNull BSBridgeWebView webView, @NonNull Function3<? super String,
            ? super String, ? super BSCallBackFunction, Unit> func);

    void registerAccountMethod(@NonNull BSBridgeWebView webView, @NonNull AccountModel accountModel, @NonNull Function2<? super String, ? super String, Unit> func);
    void registerBasisJavaMethod(@NonNull BSBridgeWebView webView, @NonNull Function2<? super String, ? super String, Unit> func);
    void registerEncodeRndMethod(@NonNull BSBridgeWebView webView, @NonNull Context context, @NonNull Function2<? super String, ? super String, Unit> func);

    void registerGetCurrentLockPidMethod(@NonNull BSBridgeWebView webView, @NonNull String pid, @NonNull Function2<? super String, ? super String, Unit> func);

}
