/*
 * Checks VideoDownloader against AwsVideoStandIn, which is built with the access key pair and
 * holds clips by stream name. A known stream must be written in full to the output file, the done
 * callback must get the path and the last progress value must be 100. An unknown stream must raise
 * an IOException naming 404 and never call done. The callbacks return Unit.INSTANCE because they
 * implement Kotlin function types.
 */
package app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import kotlin.Unit;
import standin.AwsVideoStandIn;

public class CloudClipDownloadJobTest {

    @Test
    public void clipIsSignedPostedAndSavedToTheFile() throws Exception {
        byte[] clip = new byte[20000];
        // Byte i holds (byte) i, so the values wrap every 256 (index 256 holds 0 again), and a
        // download that is reordered or cut short fails assertArrayEquals.
        for (int i = 0; i < clip.length; i++) clip[i] = (byte) i;
        File out = File.createTempFile("clip", ".mp4");
        AtomicReference<String> done = new AtomicReference<>();
        AtomicInteger lastProgress = new AtomicInteger(-1);
        try (AwsVideoStandIn aws = new AwsVideoStandIn("AKID", "SECRET")) {
            aws.putClip("cam-1", clip);
            VideoDownloader.INSTANCE.downloadVideo(aws.baseUrl(),
                    "{\"StreamName\":\"cam-1\"}", "us-west-2", "session-token", "AKID", "SECRET",
                    out.getPath(), path -> { done.set(path); return Unit.INSTANCE; },
                    p -> { lastProgress.set(p); return Unit.INSTANCE; });
        }
        assertEquals(out.getPath(), done.get());
        assertArrayEquals(clip, Files.readAllBytes(out.toPath()));
        assertEquals(100, lastProgress.get());
    }

    @Test
    public void refusedDownloadThrowsAndReportsNothing() throws Exception {
        File out = File.createTempFile("clip", ".mp4");
        AtomicReference<String> done = new AtomicReference<>();
        try (AwsVideoStandIn aws = new AwsVideoStandIn("AKID", "SECRET")) {
            VideoDownloader.INSTANCE.downloadVideo(aws.baseUrl(), "{\"StreamName\":\"none\"}",
                    "us-west-2", "session-token", "AKID", "SECRET", out.getPath(),
                    path -> { done.set(path); return Unit.INSTANCE; }, p -> Unit.INSTANCE);
            // Reached only if downloadVideo returns normally; AssertionError is not an
            // IOException, so it escapes the catch and fails the test.
            throw new AssertionError("no exception");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("404"));
        }
        assertEquals(null, done.get());
    }
}
