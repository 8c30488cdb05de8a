package app.devices;

import static com.renrilin.advantage.StartedApp.await;
import static com.renrilin.advantage.StartedApp.signedIn;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.StartedApp;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.libraryairconlightjson.AirconMode;
import com.renrilin.advantage.libraryairconlightjson.FanSpeed;
import com.renrilin.advantage.myair5.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.CloudStandIn;

/** Google Home jobs on the wall tablet from the start: device and state sync, the account-linking PIN. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GoogleHomeJobsTest {
    @Test
    public void googleHomeSync_sendsTheSystemsDevicesThenTheirStates() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            signedIn();
            MasterData system = new MasterData();
            AirconData aircon = new AirconData();
            aircon.info.name = "Lounge aircon";
            aircon.info.fan = FanSpeed.low;
            aircon.info.mode = AirconMode.cool;
            system.aircons.put("ac7", aircon);
            StartedApp.awaitWithData(system, () -> String.valueOf(CloudStandIn.lastBodies.get("setDevices")).contains("Lounge aircon")
                    && String.valueOf(CloudStandIn.lastBodies.get("setStates")).contains("ac7"));
        }
    }

    @Test
    public void linkingPin_generateShowsACodeStoredForThisSystem() throws Exception {
        try (ActivityController<ActivityMain> main = StartedApp.start(true)) {
            signedIn();
            synchronized (MasterStore.class) {
                MasterStore.getInstance().masterData.system.rid = "rid-linked";
            }
            main.get().showFragment("FragmentGoogleHome", 0);
            TextView code = main.get().findViewById(R.id.tvAccountLinkingGeneratedCode);
            main.get().findViewById(R.id.btnGenerate).performClick();
            await(() -> code.getText().toString().matches("1\\d{3}"));

            AtomicReference<Object> pin = new AtomicReference<>();
            FirebaseDatabase.getInstance("https://pins-database.example/").getReference().child("pins")
                    .child(code.getText().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            pin.set(snapshot.getValue());
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
            await(() -> pin.get() != null);
            assertEquals("rid-linked", ((Map<?, ?>) pin.get()).get("tspId"));
        }
    }
}
