/*
 * Tests CloudPlaybackJobTest's target, CloudPlayRequestImpl, against the server created in setUp.
 * It covers the playback URL, the time window requested, the clip download, and refused or missing
 * keys. setUp serves one clip for cam-1 and points the kinesisvideo.endpoint property at that
 * server; tearDown clears the property and closes the server. The request helper applies the keys,
 * waits up to 20 s for the callback and returns its three values.
 */
package app.cloud.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briririo.smarthome.data.AWSAuthInfoModel;
import com.briririo.smarthome.data.PlayBackParamBean;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;
import standin.AwsVideoStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudPlaybackJobTest {
    private AwsVideoStandIn aws;

    @Before
    public void setUp() throws Exception {
        aws = new AwsVideoStandIn("AKID", "SECRET");
        // These bytes are the clip that the download test expects back unchanged.
        aws.putClip("cam-1", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        System.setProperty("kinesisvideo.endpoint", aws.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("kinesisvideo.endpoint");
        aws.close();
    }

    private static PlayBackParamBean event() {
        // From 100, 30 and 5, the test expects the window 95 to 130, that is, 100 − 5 and 100 +
        // 30.
        return new PlayBackParamBean("ev-7", "cam-1", "us-west-2", 100L, 30, 5, 1);
    }

    private static String[] request(CloudPlayRequestImpl request, AWSAuthInfoModel auth) throws Exception {
        AtomicReference<String[]> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        request.applyAuthInfo(auth);
        request.requestPlayBackUrl(auth, event(), (pid, code, url) -> {
            result.set(new String[]{pid, code, url});
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void playbackUrlThenClipDownloadOfTheEventWindow() throws Exception {
        CloudPlayRequestImpl request = new CloudPlayRequestImpl(CoroutineScopeKt.MainScope());
        String[] result = request(request, new AWSAuthInfoModel("", "us-west-2", "AKID", "SECRET", "TOKEN", 0));
        // Success gives the event id, code "0" and the server's HLS URL for cam-1.
        assertArrayEquals(new String[]{"ev-7", "0", aws.baseUrl() + "/hls/cam-1.m3u8"}, result);
        // The window starts expectTime (5 s) before the event and ends with it.
        assertEquals("95", request.getTimeRange().getStartTime());
        assertEquals("130", request.getTimeRange().getEndTime());

        File out = File.createTempFile("event", ".mp4");
        AtomicReference<String> saved = new AtomicReference<>();
        new DownloadVideoCoroutine(request, out.getPath(), path -> { saved.set(path); return Unit.INSTANCE; })
                .download(CoroutineScopeKt.MainScope());
        // Runs the tasks queued on Robolectric's main looper, where MainScope's coroutines run, so
        // the download finishes before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(out.getPath(), saved.get());
        assertArrayEquals(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void refusedKeysAreRetriedOnceThenReportedWithTheEndpointStepCode() throws Exception {
        CloudPlayRequestImpl request = new CloudPlayRequestImpl(CoroutineScopeKt.MainScope());
        // The secret differs from the one the server was set up with, so the server refuses the
        // requests.
        String[] result = request(request, new AWSAuthInfoModel("", "us-west-2", "AKID", "OTHER", "TOKEN", 0));
        assertEquals("ev-7", result[0]);
        assertEquals("860202", result[1]);
        assertTrue(result[2], result[2].contains("AccessDeniedException"));
        // After the single retry, no further retry is allowed.
        assertEquals(false, request.isRetryAllowed());
    }

    @Test
    public void missingKeysEndTheRequestWithoutACallback() throws Exception {
        CloudPlayRequestImpl request = new CloudPlayRequestImpl(CoroutineScopeKt.MainScope());
        AtomicReference<String> code = new AtomicReference<>();
        // Neither applyAuthInfo nor any key is given; after 500 ms the test expects no callback
        // and no playback URL.
        AWSAuthInfoModel noKeys = new AWSAuthInfoModel("", "us-west-2", "", "", "", 0);
        request.requestPlayBackUrl(noKeys, event(), (pid, c, url) -> { code.set(c); return Unit.INSTANCE; });
        Thread.sleep(500);
        assertEquals(null, code.get());
        assertEquals(null, request.getPlaybackUrl());
    }
}
