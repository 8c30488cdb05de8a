package com.renrilin.advantage.uart;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.renrilin.advantage.libraryairconlightjson.SecureCommsActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/** Job 52: the frames the engine builds leave for the companion service app as CAN_TO_CB. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CanBusFramesLeaveAsCanToCbTest {

    @Test
    public void framesLeaveAsCanToCbBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        String frames = "070101000050101010301000000";
        CanBus.getInstance().send(app, frames);
        CanBus.getInstance().send(app, "");

        ShadowApplication shadow = Shadows.shadowOf(app);
        List<Intent> sent = shadow.getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(SecureCommsActions.CAN_TO_CB, sent.get(0).getAction());
        assertEquals(frames, sent.get(0).getStringExtra(SecureCommsActions.CAN_TO_CB));
    }
}
