/*
 * Checks that, with no shadow turning energy monitoring on, the energy loggers ignore master data.
 * It pushes one aircon that is on and cooling through the SystemListener. It then asserts that no
 * logger subject holds a value and that nothing is stored under the event-data preference key.
 */
package com.renrilin.advantage.eventlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.airconworklogger.AirconWorkLogger;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.libraryairconlightjson.AirconMode;
import com.renrilin.advantage.libraryairconlightjson.OnOffState;
import com.renrilin.advantage.systemlistener.SystemListener;
import com.renrilin.advantage.temperaturelogger.TemperatureLogger;
import com.renrilin.advantage.zonelogger.ZoneDataLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The power/mode event log, the 15-minute work log and the suburb temperature log run only with
 * energy monitoring, which no flavour's feature list holds, and the zone logger never subscribes:
 * the loggers MyApp starts stay idle and store nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyLoggersGateTest {
    /**
     * Nothing here enables the feature, so TabletFeatures answers with the app's own feature list.
     */
    @Test
    public void energyLoggers_stayIdleWithoutEnergyMonitoringFeature() {
        EventLogger events = KoinJavaComponent.get(EventLogger.class);
        AirconWorkLogger work = KoinJavaComponent.get(AirconWorkLogger.class);
        MasterData master = new MasterData();
        AirconData ac = new AirconData();
        ac.info.state = OnOffState.on;
        ac.info.mode = AirconMode.cool;
        master.aircons.put("ac1", ac);

        // All the assertions run right after this push with no waiting, so a logger would have to
        // record synchronously to be caught. hasValue() being false shows that no month was ever
        // published.
        KoinJavaComponent.<SystemListener>get(SystemListener.class).getMasterDataSubject().onNext(master);

        assertFalse(events.getEventsSubject().hasValue());
        assertFalse(work.getMonthSubject().hasValue());
        assertFalse(KoinJavaComponent.<TemperatureLogger>get(TemperatureLogger.class).getSubject().hasValue());
        assertFalse(KoinJavaComponent.<ZoneDataLogger>get(ZoneDataLogger.class).getZonesSubject().hasValue());
        // The "" default comes back when nothing was written under the event-data key in the
        // default preferences.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(SharedPreferencesStore.Companion.getEVENT_DATA_KEY(), ""));
    }
}
