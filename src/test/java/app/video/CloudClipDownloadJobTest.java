package app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import kotlin.Unit;
import standin.AwsVideoStandIn;

public class CloudClipDownloadJobTest {

    @Test
    public void clipIsSignedPostedAndSavedToTheFile() throws Exception {
        byte[] clip = new byte[20000];
        for (int i = 0; i < clip.length; i++) clip[i] = (byte) i;
        File out = File.createTempFile("clip", ".mp4");
        AtomicReference<String> done = new AtomicReference<>();
        AtomicInteger lastProgress = new AtomicInteger(-1);
        try (AwsVideoStandIn aws = new AwsVideoStandIn("AKID")) {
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
        try (AwsVideoStandIn aws = new AwsVideoStandIn("AKID")) {
            VideoDownloader.INSTANCE.downloadVideo(aws.baseUrl(), "{\"StreamName\":\"none\"}",
                    "us-west-2", "session-token", "AKID", "SECRET", out.getPath(),
                    path -> { done.set(path); return Unit.INSTANCE; }, p -> Unit.INSTANCE);
            throw new AssertionError("no exception");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("404"));
        }
        assertEquals(null, done.get());
    }

    /** AWS's published Signature Version 4 example (IAM ListUsers, 2015-08-30T12:36:00Z). */
    @Test
    public void signingMatchesTheSigV4Example() throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        Map<String, String> query = new HashMap<>();
        query.put("Action", "ListUsers");
        query.put("Version", "2010-05-08");
        String auth = new RequestSigner(new URL("https://iam.amazonaws.com/"), "GET", "iam", "us-east-1")
                .sign(headers, query, "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855",
                        "AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY", new java.util.Date(1440938160000L));
        assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/iam/aws4_request, "
                + "SignedHeaders=content-type;host;x-amz-date, "
                + "Signature=5d672d79c15b13162d9279b0855cfba6789a8edb4c82c400e06b5924a6f2b5d7", auth);
        assertEquals("20150830T123600Z", headers.get("x-amz-date"));
    }
}
