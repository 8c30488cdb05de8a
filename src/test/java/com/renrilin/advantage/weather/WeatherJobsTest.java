/*
 * Tests the weather features against the weather servers object, which is built from the /weather
 * test resources and shared by the whole class. The tests cover finding the nearest forecast
 * location or station in the chosen list, the FTP district forecast and its error path, the
 * station observation, the OpenWeather current conditions, and the view model filling the Room
 * weather table. Each test first clears the database singleton and its pending requests by
 * reflection, so tests see no state from earlier ones. Async answers are collected in blocking
 * queues while the main looper is idled in bounded polling loops.
 */
package com.renrilin.advantage.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.weather.room.db.WeatherDataItemRoomDatabase;

import androidx.lifecycle.ViewModelProvider;

import com.renrilin.advantage.weather.livedata.BomWeatherRepository;
import com.renrilin.advantage.weather.livedata.WeatherViewModel;
import com.renrilin.advantage.weather.livedata.OpenWeatherRepository;
import com.renrilin.advantage.weather.room.model.observations.BomObservation;
import com.renrilin.advantage.weather.openweatherapi.WeatherCondition;
import com.renrilin.advantage.weather.room.db.WeatherLocation;
import com.renrilin.advantage.weather.room.model.forecast.Area;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.database.Cursor;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.WeatherServersStandIn;

@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
    private static WeatherServersStandIn servers;

    @BeforeClass
    public static void startServers() throws Exception {
        // The servers serve the files under the /weather test resource folder, and pointAppHere()
        // directs the app's weather requests to them.
        servers = new WeatherServersStandIn(new File(WeatherJobsTest.class.getResource("/weather").toURI()));
        servers.pointAppHere();
        // Set once for the class, before any test builds the app.
        System.setProperty("aircon.lan.address", "127.0.0.1");
    }

    /** A new process: no weather database (Room's, held in its companion) or station requests left by an earlier test's app. */
    @Before
    public void freshDatabase() throws Exception {
        // Both fields are private statics, so reflection is the only way to reset them between
        // tests.
        java.lang.reflect.Field db = WeatherDataItemRoomDatabase.class.getDeclaredField("INSTANCE");
        java.lang.reflect.Field requests = WeatherDataItemRoomDatabase.class.getDeclaredField("disposable");
        db.setAccessible(true);
        requests.setAccessible(true);
        // With the static instance null, the next getDatabase call builds a new database for this
        // test's application.
        db.set(null, null);
        ((io.reactivex.disposables.CompositeDisposable) requests.get(null)).clear();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    @Test
    public void nearestStation_isTheClosestOfTheChosenList() {
        // Sydney CBD: list 1 (forecast locations) and list 2 (observation stations)
        WeatherLocation forecast = WeatherUtility.INSTANCE.findNearestObservatory(-33.87, 151.21, LocationData.LIST_TYPE_PRIMARY);
        // getSubParent() is read for the forecast list, while getParent() is read for the station
        // list below.
        assertEquals("NSW_PT131", forecast.getSubParent());
        WeatherLocation station = WeatherUtility.INSTANCE.findNearestObservatory(-33.87, 151.21, LocationData.LIST_TYPE_SECONDARY);
        assertEquals("IDN60801", station.getParent());
        // no list for another type, and nothing within 9999 km of the North Atlantic
        assertNull(WeatherUtility.INSTANCE.findNearestObservatory(-33.87, 151.21, 5));
        assertNull(WeatherUtility.INSTANCE.findNearestObservatory(40.0, -30.0, LocationData.LIST_TYPE_PRIMARY));
    }

    /** The district forecast of the forecast location nearest to [lat], [lng]: its Area, or "error" and the message. */
    private static Object districtForecastNear(double lat, double lng) throws Exception {
        // The capacity leaves room for more than one callback, but only the first answer is taken.
        BlockingQueue<Object> result = new ArrayBlockingQueue<>(4);
        WeatherLocation nearest = WeatherUtility.INSTANCE.findNearestObservatory(lat, lng, LocationData.LIST_TYPE_PRIMARY);
        new AreaDownloader().downloadArea(RuntimeEnvironment.getApplication(), nearest,
                new AreaDownloader.DownloadCallback<Area>() {
                    @Override public void onSuccess(Area data) { result.add(data); }
                    @Override public void onError(String message) { result.add("error " + message); }
                });
        // Returns null if neither callback fires within 20 seconds, so a cast in the caller then
        // meets null instead of an Area.
        return result.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void districtForecast_isDownloadedOverFtpAndParsed() throws Exception {
        // The forecast location nearest the Sydney CBD has its file on the FTP server, so the
        // parsed Area's description is Sydney.
        assertEquals("Sydney", ((Area) districtForecastNear(-33.87, 151.21)).getDescription());
    }

    @Test
    public void districtForecast_aFileTheServerLacksIsReportedAsAnError() throws Exception {
        Object answer = districtForecastNear(-37.81, 144.96); // Melbourne: the server holds only New South Wales' file
        assertTrue(String.valueOf(answer), String.valueOf(answer).startsWith("error "));
    }

    @Test
    public void nearestStationObservation_isFetchedFromBom() throws Exception {
        BlockingQueue<BomObservation> result = new ArrayBlockingQueue<>(1);
        KoinJavaComponent.<BomWeatherRepository>get(BomWeatherRepository.class).requestWeatherByLocation(-33.87, 151.21,
                new BomWeatherRepository.ObservationListener<BomObservation>() {
                    @Override public void onSuccess(BomObservation data) { result.add(data); }
                    @Override public void onError() { }
                });
        BomObservation observation = null;
        // Each round idles the main looper so posted callbacks run, then waits up to 50 ms, for
        // about ten seconds in all.
        for (int i = 0; i < 200 && observation == null; i++) {
            ShadowLooper.idleMainLooper();
            observation = result.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("Sydney Airport", observation.getWeatherData().getData().get(0).name);
    }

    @Test
    public void currentWeather_comesFromOpenWeather() throws Exception {
        BlockingQueue<WeatherCondition> result = new ArrayBlockingQueue<>(1);
        new OpenWeatherRepository().fetchWeatherForecast(-33.87, 151.21, new OpenWeatherRepository.ForecastListener<WeatherCondition>() {
            @Override public void onSuccess(WeatherCondition data) { result.add(data); }
            @Override public void onError() { }
        });
        WeatherCondition condition = null;
        for (int i = 0; i < 200 && condition == null; i++) {
            ShadowLooper.idleMainLooper();
            condition = result.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("Sydney", condition.getName());
        // The temperature is compared as the raw value the server returns, here 293.4.
        assertEquals(293.4, condition.getMain().getTemp(), 0.001);
    }

    @Test
    public void cacheObservations_weatherModelFillsTheWeatherDatabase() throws Exception {
        try (ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup()) {
            // as the apps drawer's weather page (AppDrawerFragment.onCreate) asks for it
            new ViewModelProvider(controller.get()).get(WeatherViewModel.class);
            WeatherDataItemRoomDatabase db = WeatherDataItemRoomDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication());
            String name = null;
            // Up to 400 rounds of idle, check and a 50 ms sleep, at least twenty seconds; the
            // query is made only once Room has opened the database.
            for (int i = 0; i < 400 && name == null; i++) {
                ShadowLooper.idleMainLooper();
                if (db.isOpen()) {
                    // A raw query on the Room table reads the first stored row's name.
                    try (Cursor rows = db.getOpenHelper().getReadableDatabase().query("SELECT name FROM WeatherDataItem_table")) {
                        if (rows.moveToFirst()) name = rows.getString(0);
                    }
                }
                Thread.sleep(50);
            }
            assertEquals("Sydney Airport", name);
        }
    }
}
