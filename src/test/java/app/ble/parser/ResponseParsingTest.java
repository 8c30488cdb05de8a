/*
 * Feeds hex frames to BleResponseParser and checks what its callback got, with the codes and the
 * response objects recorded in call order.
 */
package app.ble.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briririo.blemodule.model.AegisGetLockStatusResp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Response parsing: checksum check, then fields by offset; a bad frame is reported as -80103. */
public class ResponseParsingTest {

    private final List<Integer> codes = new ArrayList<>();
    private final List<Object> resps = new ArrayList<>();
    private final BleResponseParser parser = new BleResponseParser((code, resp) -> {
        codes.add(code);
        resps.add(resp);
    });

    @Test
    public void lockStatusFieldsAreReadFromAValidFrame() {
        parser.parse("5b081406015a0100030081005d");
        // The first callback's response is cast to the lock-status type that the parser built.
        AegisGetLockStatusResp status = (AegisGetLockStatusResp) resps.get(0);
        assertEquals(1, status.getLockStatus());
        assertEquals(90, status.getBattery());
        assertTrue(status.isFbConnect());
        assertEquals("03", status.getCalibrateStatus());
        assertEquals(0, status.getConfirm());
    }

    @Test
    public void frameWithAWrongChecksumIsAnError() {
        // This is the same frame with one byte changed, so the checksum no longer matches; the
        // callback gets the error code and a null response.
        parser.parse("5b081406015a0100030082005d");
        assertEquals(Integer.valueOf(-80103), codes.get(0));
        assertNull(resps.get(0));
    }
}
