/*
 * Serves a small body from a local HTTP server and checks that
 * KeyPadOtaDownloadViewModel.downloadFirmware saves it to a file. Its callback must report that
 * file with result 0, and the file must hold exactly the bytes served. The callback may fire more
 * than once, and only a call that carries a file is taken as the end of the download. The test
 * drives the main looper while it waits for that call.
 */
package com.briririo.business.keypad.impl.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Keypad firmware update, download step: the file at the OTA url reaches the block with result 0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeypadFirmwareDownloadTest {

    @Test
    public void downloadFirmware_reportsDownloadedFileWithResultZero() throws Exception {
        byte[] body = "keypad-firmware".getBytes(StandardCharsets.UTF_8);
        // Port 0 takes a free port, which the URL below reads back from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fw.bin", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        AtomicReference<File> file = new AtomicReference<>();
        // -9 is not a result the callback would report here, so a wrong assertion shows the final
        // callback never came.
        int[] result = {-9};
        try {
            new KeyPadOtaDownloadViewModel().downloadFirmware(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/fw.bin", (progress, res, f) -> {
                        // Calls without a file are progress reports; only a call with the file
                        // carries the final result.
                        if (f != null) {
                            result[0] = res;
                            file.set(f);
                        }
                        return Unit.INSTANCE;
                    });
            // Up to 100 rounds of 50 ms, about 5 s; idling the main looper each round lets
            // callbacks posted to the main thread run.
            for (int i = 0; i < 100 && file.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The server is stopped even when the download or the wait throws, so its port and
            // thread do not outlive the test.
            server.stop(0);
        }
        assertEquals(0, result[0]);
        assertArrayEquals(body, Files.readAllBytes(file.get().toPath()));
    }
}
