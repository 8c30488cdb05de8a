/*
 * Checks that validating a serial through the validateHueBridgeSerialNumber callable gives
 * SerialNumberValid only when the registered handler answers true. A false answer gives
 * SerialNumberNotValid, and so does a call with no handler registered. Each check subscribes to
 * the service's result, drains the main looper so the reply is delivered, and returns the first
 * status collected.
 */
package app.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.gson.Gson;
import com.renrilin.advantage.membership.model.HueBridgeSerialNumberStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Check a Philips Hue bridge serial through the validateHueBridgeSerialNumber callable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HueSerialCheckTest {
    private final TspPairingService service = new TspPairingService(new Gson());

    private HueBridgeSerialNumberStatus check(String serial) {
        List<HueBridgeSerialNumberStatus> result = new ArrayList<>();
        service.validateHueSerial(serial).subscribe(s -> result.add(s));
        // The reply is only collected once the main looper is drained; without idle() the list
        // stays empty and get(0) throws IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        return result.get(0);
    }

    @After
    public void tearDown() {
        // Clearing the handler keeps one test's function from answering the next test, and the
        // failed-call test depends on no handler being registered.
        FirebaseFunctions.setHandler("validateHueBridgeSerialNumber", null);
    }

    @Test
    public void hueSerial_validOnlyWhenTheServerSaysTrue() {
        FirebaseFunctions.setHandler("validateHueBridgeSerialNumber", serial -> "001788FFFE123456".equals(serial));
        assertEquals(HueBridgeSerialNumberStatus.SerialNumberValid, check("001788FFFE123456"));
        assertEquals(HueBridgeSerialNumberStatus.SerialNumberNotValid, check("000000000000"));
    }

    @Test
    public void hueSerial_failedCallIsNotValid() {
        assertEquals(HueBridgeSerialNumberStatus.SerialNumberNotValid, check("001788FFFE123456"));
    }
}
