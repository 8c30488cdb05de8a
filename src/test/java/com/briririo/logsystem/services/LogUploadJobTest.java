/*
 * Checks that logs committed through LogBusinessImpl land in Room, then are uploaded to a local S3
 * server as one newline-separated batch and deleted from Room. The upload is done by
 * LogInspectionService once it is created and bound. Signing in points the app at
 * VendorCloudStandIn and AwsVideoStandIn through system properties; the cloud hands out S3 keys in
 * its s3PutAuth reply. Every Room check runs on the single db executor, and waitFor idles the main
 * looper between checks so posted work can move on.
 */
package com.briririo.logsystem.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briririo.api.lab.storage.MKSettingUtil;
import com.briririo.logsystem.db.AppDatabase;
import com.briririo.logsystem.db.LogInfoDao;
import com.briririo.logsystem.impl.LogBusinessImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.session.VendorSignIn;
import standin.AwsVideoStandIn;
import vendorcloud.VendorCloudStandIn;

/** Log job: logs committed to Room are uploaded to S3 in one batch by the inspection service, then deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploadJobTest {
    private VendorCloudStandIn cloud;
    private AwsVideoStandIn s3;
    /**
     * Room needs blocking queries off the main thread, so every check in waitFor runs on this one
     * executor.
     */
    private final ExecutorService db = Executors.newSingleThreadExecutor();

    @Before
    public void signIn() throws Exception {
        cloud = new VendorCloudStandIn();
        s3 = new AwsVideoStandIn("AKID", "SECRET");
        // The keys match the AwsVideoStandIn keys so its uploads are accepted. The bucket and path
        // are what the object key is expected to start with: logs/app/.
        cloud.s3PutAuth = "{\"ak\":\"AKID\",\"sk\":\"SECRET\",\"st\":\"TOKEN\",\"rgn\":\"us-west-2\",\"bkt\":\"logs\",\"path\":\"app/\"}";
        System.setProperty("briririo.baseUrl", cloud.baseUrl());
        System.setProperty("s3.endpoint", s3.baseUrl());
        VendorSignIn.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.shutdownNow();
        System.clearProperty("briririo.baseUrl");
        System.clearProperty("s3.endpoint");
        cloud.stop();
        s3.close();
    }

    /** Polls (main looper idled each round) until the check holds, for at most 30 s. */
    private void waitFor(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        // Each check runs on the db thread and may take up to 10 s. The overall limit of 30 s is
        // checked only after a failed check.
        while (!db.submit(check).get(10, TimeUnit.SECONDS)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    @Test
    public void committedLogsAreUploadedAsOneBatchThenDeleted() throws Exception {
        LogBusinessImpl logs = new LogBusinessImpl();
        logs.commitLogs(0, "0", "connect", "cam", "app", "p2p", 1000L, 12L, null, null, "uid=1", "r1");
        logs.commitLogs(1, "-1", "connect", "cam", "app", "p2p", 2000L, 0L, "timeout", null, null, "r1");
        LogInfoDao dao = AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).logDao();
        waitFor(() -> dao.count() == 2);
        // Set only after both rows are stored, to 2, the size of the batch the service is expected
        // to send.
        MKSettingUtil.INSTANCE.setLogMaxCounts(2);

        ServiceController<LogInspectionService> service = Robolectric.buildService(LogInspectionService.class).create().bind();
        waitFor(() -> s3.objects.size() == 1 && dao.count() == 0);
        String key = s3.objects.keySet().iterator().next();
        assertTrue(key, key.startsWith("logs/app/"));
        String file = new String(s3.objects.get(key));
        // One line per log, so the two committed logs went into a single object.
        assertEquals(2, file.split("\n").length);
        // The second log's "timeout" is stored under the "rm" key.
        assertTrue(file, file.startsWith("[{") && file.contains("\"rm\":\"timeout\""));
        service.destroy();
    }

    @Test
    public void anUploadWithNoLogsDoesNotHoldBackTheNextBatch() throws Exception {
        LogInfoDao dao = AppDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).logDao();
        MKSettingUtil.INSTANCE.setLogMaxCounts(2);
        // Keys of its own: the app keeps one S3 client per key set, and this S3 stand-in is new.
        cloud.s3PutAuth = cloud.s3PutAuth.replace("TOKEN", "TOKEN2");
        // The service is built before any log exists, so the first upload finds nothing.
        ServiceController<LogInspectionService> service = Robolectric.buildService(LogInspectionService.class).create().bind();
        // A manual upload while no log is stored gets its keys and finds nothing to send.
        service.get().uploadImmediately();
        waitFor(() -> cloud.requests.stream().anyMatch(r -> r.contains("s3PutAuth")));
        // This gives the empty upload time to end before logs arrive, so the batch below follows
        // it instead of overlapping it.
        Thread.sleep(2000);

        LogBusinessImpl logs = new LogBusinessImpl();
        logs.commitLogs(0, "0", "connect", "cam", "app", "p2p", 1000L, 12L, null, null, "uid=1", "r1");
        logs.commitLogs(1, "-1", "connect", "cam", "app", "p2p", 2000L, 0L, "timeout", null, null, "r1");
        // Passes only if the empty upload left nothing that blocks the next one: both new logs go
        // up as one object and leave Room.
        waitFor(() -> s3.objects.size() == 1 && dao.count() == 0);
        service.destroy();
    }
}
