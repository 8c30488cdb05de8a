package com.renrilin.advantage.sonos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.data.MasterData;
import com.renrilin.advantage.membership.MembershipBase;
import com.renrilin.advantage.membership.model.MembershipStatus;
import com.renrilin.advantage.myair5.R;
import com.renrilin.advantage.systemlistener.SystemListener;

import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.SonosSpeakerStandIn;

/**
 * The Sonos jobs from the program's start (tablet screen, main screen resumed) against a stand-in
 * speaker on loopback. Membership comes from the system data; each job is tried first as a
 * non-member (the gate holds), then as a member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class SonosJobsTest {
    /**
     * Shared by every test and started once per class, so its recorded actions are cleared before
     * each test.
     */
    private static SonosSpeakerStandIn speaker;
    private ActivityController<ActivityMain> main;
    private SonosRepository sonos;

    @BeforeClass
    public static void startSpeaker() throws Exception {
        System.setProperty("aircon.lan.address", "127.0.0.1");
        speaker = new SonosSpeakerStandIn("Kitchen");
        speaker.pointAppHere();
    }

    @AfterClass
    public static void stopSpeaker() {
        speaker.close();
    }

    @Before
    public void openMainScreenAsNonMember() throws Exception {
        speaker.actions.clear();
        // setup() takes the activity through create, start and resume, like the program's start.
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        sonos = KoinJavaComponent.get(SonosRepository.class);
        setMembership(null);
        // The probe returns null until the status is NotAMember, which keeps await polling.
        await(() -> KoinJavaComponent.<MembershipBase>get(MembershipBase.class).getMembershipStatusSubject().getValue() == MembershipStatus.NotAMember ? true : null);
    }

    @After
    public void closeMainScreen() {
        main.close();
    }

    private static void setMembership(String status) {
        // A fresh MasterData carries only the membership status, delivered as if the system had
        // sent it.
        MasterData master = new MasterData();
        master.system.membershipStatus = status;
        KoinJavaComponent.<SystemListener>get(SystemListener.class).onMasterDataReceived(master);
    }

    /**
     * Polls every 50 ms for up to 20 seconds and idles the main looper first, so work posted to it
     * runs. Returns the first non-null value, or fails with an AssertionError.
     */
    private static <T> T await(Callable<T> probe) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            T value = probe.call();
            if (value != null) return value;
        }
        throw new AssertionError("timed out");
    }

    private Sonos becomeMemberAndDiscover() throws Exception {
        setMembership("ActiveMember");
        // Discovery only starts after membership; the first speaker found is returned.
        return await(() -> sonos.getSonosListSubject().getValue().isEmpty() ? null : sonos.getSonosListSubject().getValue().get(0));
    }

    private static Sonos handBuiltSpeaker() {
        return new Sonos("uuid:RINCON_STANDIN01400", "127.0.0.1", "S18", "Sonos One", "Kitchen", "One", "", false);
    }

    @Test
    public void discoverSpeakers_onlyForMembers() throws Exception {
        assertTrue(sonos.getSonosListSubject().getValue().isEmpty());
        Sonos found = becomeMemberAndDiscover();
        assertEquals("uuid:RINCON_STANDIN01400", found.getUdn());
        assertEquals("127.0.0.1", found.getHostAddress());
        assertEquals("Kitchen", found.getRoomName());
        // When membership lapses, the discovered list empties again.
        setMembership("Expired");
        await(() -> sonos.getSonosListSubject().getValue().isEmpty() ? true : null);
    }

    /** The apps tab's Sonos page of a member whose speaker was found: its one room's row. */
    private android.view.View roomRow() throws Exception {
        becomeMemberAndDiscover();
        ActivityMain screen = main.get();
        screen.findViewById(R.id.tab_apps).performClick();
        // The Sonos entry in the apps tab appears asynchronously, so it is awaited before the
        // click.
        await(() -> screen.<android.view.View>findViewById(R.id.app_drawer_sonos)).performClick();
        return await(() -> {
            RecyclerView list = screen.findViewById(R.id.appDrawerSonosGridView);
            // Waits until the grid holds exactly one row, for the single Kitchen room.
            return list != null && list.getChildCount() == 1 ? list.getChildAt(0) : null;
        });
    }

    @Test
    public void appsTabSonosPage_playOnTheRoomsRowPlaysTheSpeaker() throws Exception {
        roomRow().findViewById(R.id.btnPlay).performClick();
        await(() -> "PLAYING".equals(speaker.state) ? true : null);
    }

    @Test
    public void playPauseStopNextPrevious_sentOnlyForMembers() throws Exception {
        sonos.play(handBuiltSpeaker());
        sonos.skipToNext(handBuiltSpeaker());
        Sonos room = becomeMemberAndDiscover();
        // The non-member play and skip calls above left the speaker untouched.
        assertTrue(speaker.actions.isEmpty());
        sonos.play(room);
        await(() -> "PLAYING".equals(speaker.state) ? true : null);
        sonos.pause(room);
        await(() -> "PAUSED_PLAYBACK".equals(speaker.state) ? true : null);
        sonos.skipToNext(room);
        await(() -> speaker.track == 2 ? true : null);
        sonos.skipToPrevious(room);
        await(() -> speaker.track == 1 ? true : null);
        sonos.stop(room);
        await(() -> "STOPPED".equals(speaker.state) ? true : null);
    }

    @Test
    public void setAndWatchVolume_onlyMembersSetIt() throws Exception {
        sonos.setVolume(handBuiltSpeaker(), 35);
        Sonos room = becomeMemberAndDiscover();
        assertFalse(speaker.actions.contains("SetVolume"));
        assertEquals(20, (int) sonos.observeVolume(room).blockingFirst());
        sonos.setVolume(room, 35);
        await(() -> sonos.observeVolume(room).blockingFirst() == 35 ? true : null);
    }

    @Test
    public void appsTabSonosPage_showingTheRoomsVolumeLeavesTheSpeakersVolume() throws Exception {
        speaker.volume = 35;
        try {
            SeekBar volume = roomRow().findViewById(R.id.sbVolume);
            await(() -> volume.getProgress() == 35 ? true : null);
            // Gives any volume written back by the page time to reach the speaker before the
            // check.
            Thread.sleep(1000);
            assertFalse(speaker.actions.contains("SetVolume"));
            assertEquals(35, speaker.volume);
        } finally {
            speaker.volume = 20;
        }
    }

    @Test
    public void nowPlaying_titleArtistStateAndAlbumArtOfTheDiscoveredSpeaker() throws Exception {
        assertTrue(sonos.getSonosListSubject().getValue().isEmpty());
        Sonos room = becomeMemberAndDiscover();
        TrackInfo track = sonos.observePositionInfo(room).blockingFirst();
        assertEquals("Track 1", track.getTitle());
        assertEquals("Stand-in Band", track.getCreator());
        assertEquals("0:01:00", track.getRelTime());
        assertEquals(TransportState.STOPPED, sonos.observeTransportState(room).blockingFirst());
        assertNotNull(sonos.getAlbumArt(room, track.getAlbumArtUri()).blockingFirst());
        // The album art fetch is recorded by the speaker as a getaa action.
        assertTrue(speaker.actions.contains("getaa"));
    }
}
