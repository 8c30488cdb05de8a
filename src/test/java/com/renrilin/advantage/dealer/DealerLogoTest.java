package com.renrilin.advantage.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.DealerApiStandIn;

/** Job: the dealer PIN screen shows the dealer's logo from the dealer API, with its spinner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DealerLogoTest {
    @Test
    public void dealerLogoLoadsIntoTheView() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (DealerApiStandIn server = new DealerApiStandIn()) {
            server.addDealer("4321", "0255500162", png.toByteArray());
            server.pointAppHere();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView logo = new ImageView(activity);
            activity.setContentView(logo);
            List<Boolean> loading = new ArrayList<>();

            DealerLogoLoader.Loader.load(activity, "4321", "hash", logo, true, b -> {
                loading.add(b);
                return Unit.INSTANCE;
            });
            for (int i = 0; i < 200 && loading.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertEquals(Arrays.asList(true, false), loading);
            assertNotNull(logo.getDrawable());
        } finally {
            System.clearProperty("dealer.api.url");
        }
    }
}
