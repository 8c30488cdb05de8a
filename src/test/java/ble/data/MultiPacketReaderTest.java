/*
 * Feeds hex notifications into MultiPacketReader and collects each completed message, or each
 * error code as text, in a blocking queue. The test polls that queue with a five-second limit, so
 * a late delivery is still caught.
 */
package ble.data;

import static org.junit.Assert.assertEquals;

import com.briririo.blemodule.listener.OnReaderListener;

import org.junit.Test;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Reassembly: a frame longer than 15 bytes is joined from its notifications; a short one is refused. */
public class MultiPacketReaderTest {

    private final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
    private final MultiPacketReader reader = new MultiPacketReader(new OnReaderListener() {
        @Override public void onDataComplete(String message) { out.add(message); }
        @Override public void onDataError(int code, String message) { out.add(code + ""); }
    });

    @Test
    public void longFrameIsJoinedFromItsPieces() throws Exception {
        reader.add("5b11070f3c486f6d654e6574776f726b2d35477f");
        reader.add("055d");
        // This short frame arrives after the long frame is complete and must come out as a message
        // of its own, in order, not appended to the long one.
        reader.add("5b02870089005d");
        assertEquals("5b11070f3c486f6d654e6574776f726b2d35477f055d", out.poll(5, TimeUnit.SECONDS));
        assertEquals("5b02870089005d", out.poll(5, TimeUnit.SECONDS));
        reader.destroy();
    }

    @Test
    public void messageOfTenCharactersOrLessIsRefused() throws Exception {
        // Eight hex characters is under the ten-character limit the test name gives, so
        // onDataError fires and its code -80102 is queued as text.
        reader.add("5b020700");
        assertEquals("-80102", out.poll(5, TimeUnit.SECONDS));
        reader.destroy();
    }
}
