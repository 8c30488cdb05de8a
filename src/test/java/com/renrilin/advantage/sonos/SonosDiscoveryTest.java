package com.renrilin.advantage.sonos;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import standin.SonosSpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SonosDiscoveryTest {
    @Test
    public void discoverSpeakers_findsTheSpeakerThatAnswersTheSearch() throws Exception {
        try (SonosSpeakerStandIn speaker = new SonosSpeakerStandIn("Kitchen")) {
            speaker.pointAppHere();
            Sonos sonos = new SonosDiscovery(RuntimeEnvironment.getApplication(), new OkHttpClient())
                    .discoverSonos().timeout(20, TimeUnit.SECONDS).blockingFirst();
            assertEquals("uuid:RINCON_STANDIN01400", sonos.getUdn());
            assertEquals("127.0.0.1", sonos.getHostAddress());
            assertEquals("Kitchen", sonos.getRoomName());
        }
    }
}
