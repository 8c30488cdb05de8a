/*
 * Runs the energy loggers with the energy monitoring feature forced on by a Robolectric shadow.
 * Before each test the event and work-log lists are taken from the loggers' current months and
 * emptied. A test then seeds old records and pushes a cooling aircon through the SystemListener's
 * master-data subject. It waits until the logger emits again and checks which records were pruned
 * and what was appended. The last test seeds one event and one work log, opens the energy screen
 * and reads its totals.
 */
package com.renrilin.advantage.energymonitoring;

import static com.renrilin.advantage.StartedApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.airconworklogger.AirconWorkLogger;
import com.renrilin.advantage.airconworklogger.model.AirconWorkLog;
import com.renrilin.advantage.airconworklogger.model.AirconWorkMonth;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.data.ZoneData;
import com.renrilin.advantage.eventlogger.EventLogger;
import com.renrilin.advantage.eventlogger.model.AirconStateEvent;
import com.renrilin.advantage.eventlogger.model.EventMonth;
import com.renrilin.advantage.libraryairconlightjson.AirconMode;
import com.renrilin.advantage.libraryairconlightjson.OnOffState;
import com.renrilin.advantage.myair5.R;
import com.renrilin.advantage.systemlistener.SystemListener;
import com.renrilin.advantage.temperaturelogger.TemperatureLogger;
import com.renrilin.advantage.uart.DataRepository;

import app.di2.TabletFeatures;

import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Energy monitoring, which no flavour's feature list holds, switched on (EnergyMonitoringOn): the
 * loggers MyApp starts keep the aircons' power/mode changes 8 weeks and their work, logged every
 * 15 minutes, 28 days; the energy screen charts both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EnergyMonitoringJobsTest.EnergyMonitoringOn.class, instrumentedPackages = "app.di2.TabletFeatures")
public class EnergyMonitoringJobsTest {
    @Implements(TabletFeatures.class)
    public static class EnergyMonitoringOn {
        @Implementation
        protected boolean hasEnergyMonitoring() { return true; }
    }

    /**
     * 86,400,000 ms. Used to place seeded records a whole number of days before now.
     */
    private static final long DAY_MS = TimeUnit.DAYS.toMillis(1);

    /**
     * Seeded records are added here and results are read back from here, so the tests rely on
     * these being the lists the loggers hold.
     */
    private List<AirconStateEvent> events;
    private List<AirconWorkLog> logs;

    /** The loggers' months; the preferences store is one a process, so an earlier test's records are dropped. */
    @Before
    public void emptyLogs() {
        // getValue() must not be null here, so each logger's subject already holds a month when
        // the test starts.
        events = KoinJavaComponent.<EventLogger>get(EventLogger.class).getEventsSubject().getValue().getEvents();
        logs = KoinJavaComponent.<AirconWorkLogger>get(AirconWorkLogger.class).getMonthSubject().getValue().getAirconWorkLogs();
        // The lists are cleared in place rather than replaced, so the loggers keep the same list
        // objects.
        events.clear();
        logs.clear();
    }

    /**
     * Every seeded event is on and in cool mode. The timestamp is kept in whole seconds, so the
     * millis are divided by 1000 and truncated: 1,999 ms becomes 1 s.
     */
    private static AirconStateEvent event(String aircon, long epochMillis) {
        AirconStateEvent e = new AirconStateEvent(aircon, OnOffState.on, AirconMode.cool);
        e.setTimeStampEpochSeconds(epochMillis / 1000);
        return e;
    }

    /** ac1 on in cool, myZone 1 set to 24 and measuring 23.5: work 0.5 a reading. */
    private static MasterData coolingAircon() {
        // The aircon is put into the master data that DataRepository returns for the application,
        // so that object is changed in place.
        MasterData master = DataRepository.getMasterData(RuntimeEnvironment.getApplication());
        AirconData ac = new AirconData();
        ac.info.state = OnOffState.on;
        ac.info.mode = AirconMode.cool;
        ac.info.myZone = 1;
        // The zone is keyed "z01" and myZone is 1, which points the aircon at this zone. Set 24
        // minus measured 23.5 gives the 0.5 work.
        ZoneData zone = new ZoneData("z01");
        zone.setTemp = 24f;
        zone.measuredTemp = 23.5f;
        ac.zones.put("z01", zone);
        master.aircons.put("ac1", ac);
        return master;
    }

    /**
     * Eight weeks is 56 days. The event 57 days old must be dropped and the one 55 days old kept,
     * with ac1's new event added after it.
     */
    @Test
    public void powerModeLog_keepsEightWeeks() throws Exception {
        long now = System.currentTimeMillis();
        events.add(event("ac2", now - 57 * DAY_MS));
        events.add(event("ac2", now - 55 * DAY_MS));
        MasterData master = coolingAircon();
        SystemListener listener = KoinJavaComponent.get(SystemListener.class);

        // skip(1) leaves out the month the subject already holds, so valueCount counts only months
        // recorded after the push.
        TestObserver<EventMonth> recorded = KoinJavaComponent.<EventLogger>get(EventLogger.class).getEventsSubject().skip(1).test();
        // The master data is sent again on every poll until a new month is recorded.
        await(() -> {
            listener.getMasterDataSubject().onNext(master);
            return recorded.valueCount() > 0;
        });

        assertEquals(2, events.size());
        // The expected value uses the same millis-to-seconds truncation as event().
        assertEquals((now - 55 * DAY_MS) / 1000, events.get(0).getTimeStampEpochSeconds());
        assertEquals("ac1", events.get(1).getAircon());
    }

    /**
     * With 28-day retention, the log 29 days old must go and the one 27 days old stay.
     */
    @Test
    public void workLog_everyQuarterHourKeeps28Days() throws Exception {
        long now = System.currentTimeMillis();
        logs.add(new AirconWorkLog("ac2", 1.0, now - 29 * DAY_MS));
        logs.add(new AirconWorkLog("ac2", 1.0, now - 27 * DAY_MS));
        MasterData master = coolingAircon();
        SystemListener listener = KoinJavaComponent.get(SystemListener.class);

        TestObserver<AirconWorkMonth> recorded = KoinJavaComponent.<AirconWorkLogger>get(AirconWorkLogger.class).getMonthSubject().skip(1).test();
        await(() -> {
            listener.getMasterDataSubject().onNext(master);
            return recorded.valueCount() > 0;
        });
        assertEquals(2, logs.size());
        // Work logs keep the timestamp in milliseconds, unlike events, which keep seconds.
        assertEquals(now - 27 * DAY_MS, logs.get(0).getTimestampEpochMillis());
        assertEquals(0.5, logs.get(1).getWork(), 0.001);

        // Fourteen ticks leave the quarter-hour toggle set. The fifteenth tick is what produces
        // the third work log.
        for (int minute = 0; minute < 14; minute++) listener.tick();
        assertTrue(listener.getQuarterHourToggleSubject().getValue());
        listener.tick();
        await(() -> logs.size() == 3);
        assertEquals("ac1", logs.get(2).getAirconID());
    }

    /** The suburb temperature log (28 days) runs with energy monitoring: a suburb reading is kept under today. */
    @Test
    public void suburbTemperatureLog_keepsTheSuburbReadingWithEnergyMonitoring() throws Exception {
        // A fresh MasterData carries only the suburb temperature; no aircon is needed for this
        // logger.
        TemperatureLogger logger = KoinJavaComponent.get(TemperatureLogger.class);
        MasterData master = new MasterData();
        master.system.suburbTemp = 31.5f;
        SystemListener listener = KoinJavaComponent.get(SystemListener.class);
        // The logger subscribes on an io thread, so the reading is sent again until it is kept.
        await(() -> {
            listener.getMasterDataSubject().onNext(master);
            // 31.5 converts from float to double without rounding, so the value searched for
            // equals the reading sent.
            return logger.getSubject().hasValue() && logger.getSubject().getValue().getTempDays().values().stream().anyMatch(d -> d.getTemps().contains(31.5));
        });
    }

    /**
     * The only event is an on/cool one three hours back, so the expected three run hours are all
     * cooling hours.
     */
    @Test
    public void energyCharts_dayShowsRunHoursByModeAndKwh() throws Exception {
        long now = System.currentTimeMillis();
        events.add(event("ac1", now - TimeUnit.HOURS.toMillis(3)));
        logs.add(new AirconWorkLog("ac1", 0.5, now - TimeUnit.HOURS.toMillis(2)));
        try (ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup()) {
            // Opens the energy screen by its fragment tag.
            controller.get().showFragment("FragmentEnergyMonitoring", 0);
            // Runs the pending main-thread work so the fragment is attached and has its view
            // before it is looked up.
            ShadowLooper.idleMainLooper();

            // requireView() throws if the fragment has no view yet, which fails the test early.
            android.view.View screen = controller.get().getSupportFragmentManager().findFragmentByTag("FragmentEnergyMonitoring").requireView();
            assertEquals("3", ((TextView) screen.findViewById(R.id.runTimeText)).getText().toString());
            assertEquals("3", ((TextView) screen.findViewById(R.id.coolTotalText)).getText().toString());
            assertEquals("3.0", ((TextView) screen.findViewById(R.id.energyText)).getText().toString());
        }
    }
}
