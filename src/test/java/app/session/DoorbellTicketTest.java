/*
 * Starts the vendor SDK against VendorCloudStandIn and then buys a session with a ticket through
 * SessionManager.initTicket. The cloud's URL reaches the SDK through the briririo.baseUrl system
 * property. The callback marks success or failure in a two-slot flag array, and on success hands
 * the token info to BriririoHttp. Teardown clears the session, the property and the cloud, so each
 * test starts unsigned.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briririo.api.lab.BriririoHttp;
import com.briririo.api.lab.storage.MKDataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vendorcloud.VendorCloudStandIn;

/** Starting the doorbell SDK and refreshing its ticket: the camera ticket buys a vendor-cloud session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorbellTicketTest {
    private VendorCloudStandIn cloud;
    /**
     * Slot 0 is set by onSuccess and slot 1 by onFailure. The asserts read them right after
     * initTicket returns, with no looper drained.
     */
    private final boolean[] result = new boolean[2];

    @Before
    public void setUp() throws Exception {
        cloud = new VendorCloudStandIn();
        // Set before initSdk, so the address is already in place when the SDK starts.
        System.setProperty("briririo.baseUrl", cloud.baseUrl());
        VendorSignIn.initSdk(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().clearSession();
        System.clearProperty("briririo.baseUrl");
        cloud.stop();
    }

    private TicketCallback callback(String ticket) {
        return new TicketCallback() {
            @Override
            public String getTicket() {
                return ticket;
            }

            @Override
            public void onSuccess() {
                // As DoorbellService.initSdk does.
                BriririoHttp.getInstance().initWithToken(SessionManager.getInstance().getTokenInfo());
                result[0] = true;
            }

            @Override
            public void onFailure() {
                result[1] = true;
            }
        };
    }

    @Test
    public void startSdk_ticketGivesVendorSessionAndStoredToken() {
        cloud.account("ticket-1", "NZ", "a1b2");
        SessionManager.getInstance().initTicket(callback("ticket-1"));

        assertTrue(result[0]);
        assertEquals("NZ a1b2", SessionManager.getInstance().getTokenInfo().getIdentity() + " " + SessionManager.getInstance().getTokenInfo().getMacKey());
        String token = SessionManager.getInstance().getTokenInfo().getToken();
        // The expected token is "tok-" followed by String.hashCode of "ticket-1". MKDataUtil must
        // return the same value from storage.
        assertEquals("tok-" + "ticket-1".hashCode(), token);
        assertEquals(token, MKDataUtil.getToken());
        assertFalse(BriririoHttp.getInstance().isLogout());
    }

    @Test
    public void startSdk_emptyTicketFailsWithoutSession() {
        // An empty ticket must end in onFailure, leave no token info and keep BriririoHttp logged
        // out.
        SessionManager.getInstance().initTicket(callback(""));

        assertTrue(result[1]);
        assertNull(SessionManager.getInstance().getTokenInfo());
        assertTrue(BriririoHttp.getInstance().isLogout());
    }
}
