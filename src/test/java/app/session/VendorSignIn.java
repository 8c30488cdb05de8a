/*
 * Starts the vendor SDK for tests by putting the app secret into the package's application
 * meta-data and then calling init2. signIn goes on to buy a session with the fixed ticket
 * "ticket-1" and passes the resulting token info to BriririoHttp.
 */
package app.session;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.briririo.api.lab.BriririoHttp;

/** The vendor SDK started as DoorbellService starts it: the app secret in the manifest's meta-data, then init2. */
public final class VendorSignIn {
    private VendorSignIn() {
    }

    public static void initSdk(Application app) {
        Bundle meta = new Bundle();
        meta.putString("com.briririo.appsecret", "app-secret");
        // The meta-data is written into the shadow package info before init2 runs, so it is
        // already present when init2 starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        SessionManager.getInstance().init2(app);
    }

    /** initSdk, then the camera ticket bought into a vendor-cloud session that BriririoHttp signs with. */
    public static void signIn(Application app) {
        initSdk(app);
        SessionManager.getInstance().initTicket(new TicketCallback() {
            @Override
            public String getTicket() {
                return "ticket-1";
            }

            @Override
            public void onSuccess() {
                BriririoHttp.getInstance().initWithToken(SessionManager.getInstance().getTokenInfo());
            }

            // Failure is ignored here, so signIn itself gives callers no sign of a ticket that was
            // refused.
            @Override
            public void onFailure() {
            }
        });
    }
}
