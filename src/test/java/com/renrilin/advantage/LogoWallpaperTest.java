/*
 * Runs the logo live wallpaper on a 1080 by 1920 surface and reads its two logo drawables through
 * reflection. The dealer logo must be centred inside the checked band, and the builder logo must
 * be absent at first. After a store broadcast with a system that has a logoPIN, the builder logo
 * must appear, also centred.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import com.google.gson.Gson;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.jsondata.MasterStore;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The logo live wallpaper: the logo fits the screen's logo band, and once the system reports a dealer logo PIN
 * the app holds (drawable dealer_PIN), that logo joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoWallpaperTest {
    /**
     * Reflection reads the service's private drawable field; it gives null while that logo is
     * unset.
     */
    private static Drawable logo(LogoWallpaperService service, String name) throws Exception {
        Field f = LogoWallpaperService.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Drawable) f.get(service);
    }

    @Test
    public void wallpaper_fitsTheLogo_andShowsTheDealersOnceTheSystemNamesIt() throws Exception {
        // The engine is made visible and given its surface size before anything is drawn, so the
        // logo bounds are computed for 1080 by 1920.
        LogoWallpaperService service = Robolectric.setupService(LogoWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onVisibilityChanged(true);
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Rect box = logo(service, "dealerLogo").getBounds();
        // Centred across means centreX is half of 1080, which is 540.
        assertEquals(540, box.centerX());
        // The checked band is at most 972 px wide (0.9 of 1080) and runs from 192 to 672 px down
        // (0.1 to 0.35 of 1920).
        assertEquals(true, box.width() <= 972 && box.top >= 192 && box.bottom <= 192 + 480);
        assertNull(logo(service, "builderLogo"));

        // Only the system name and logoPIN are given; the builder logo appears once the broadcast
        // carries a PIN.
        MasterData system = new Gson().fromJson("{\"system\":{\"name\":\"Home\",\"logoPIN\":\"1234\"}}", MasterData.class);
        synchronized (MasterStore.class) {
            MasterStore.getInstance().updateLocalStoreAndBroadcast(service, system, false);
        }
        // The idle lets the broadcast reach the engine, which sets the builder logo before it is
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(logo(service, "builderLogo"));
        assertEquals(540, logo(service, "builderLogo").getBounds().centerX());
    }
}
