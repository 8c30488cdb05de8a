/*
 * Checks both directions of the JS bridge on a BSBridgeWebView inside a Robolectric activity. A
 * page call through the BSBridgeNative interface reaches the handler JsHelper registered, and the
 * answer is evaluated back as BSBridge.onResponse with the page's callback id. Registering the
 * account pushes it to the page as BSBridge.onNativeCall, with the model as escaped JSON.
 */
package com.briririo.bridgemodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.briririo.bridgemodule.bean.AccountModel;
import com.briririo.bridgemodule.jsbridge.BSBridgeWebView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The JS bridge through JsHelper: the H5 page calls native handlers, the app calls the page. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeJobsTest {

    @Test
    public void pageGetsTheLockPidAndTheSignedInAccount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BSBridgeWebView web = new BSBridgeWebView(activity);
        activity.setContentView(web);
        ShadowWebView shadow = shadowOf(web);
        List<String> calls = new ArrayList<>();
        JsHelper.registerGetCurrentLockPidMethod(web, "lock-7", (name, data) -> {
            calls.add(name + " " + data);
            return Unit.INSTANCE;
        });

        // the page: BSBridgeNative.send("getCurrentLockPid", "{}", "cb-1")
        ((BSBridgeWebView) shadow.getJavascriptInterface("BSBridgeNative")).send("getCurrentLockPid", "{}", "cb-1");
        // The looper is drained first, so a response posted to it has been evaluated before the
        // last script is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BSBridge.onResponse(\"cb-1\", \"lock-7\")", shadow.getLastEvaluatedJavascript());
        // The listener gets each call as its name and raw data, and the one-element list shows it
        // ran exactly once.
        assertEquals("[getCurrentLockPid {}]", calls.toString());

        JsHelper.registerAccountMethod(web, new AccountModel("tok", "u1", "Ann"), (name, data) -> Unit.INSTANCE);
        // The push happens at registration, with no call from the page, once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BSBridge.onNativeCall(\"account\", \"{\\\"token\\\":\\\"tok\\\",\\\"uid\\\":\\\"u1\\\",\\\"nickName\\\":\\\"Ann\\\"}\")",
                shadow.getLastEvaluatedJavascript());
    }
}
