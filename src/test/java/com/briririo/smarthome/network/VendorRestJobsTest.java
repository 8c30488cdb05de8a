/*
 * Runs the vendor REST calls built by the *HttpHelper2 helpers, and by one Retrofit service made
 * through BriririoHttp, against VendorCloudStandIn. Each call is executed synchronously, and its
 * body is checked against the records the cloud holds. Each test signs in with a fresh cloud,
 * whose base URL is passed in through the briririo.baseUrl property before VendorSignIn runs.
 * tearDown clears the session and the property, then stops the cloud.
 */
package com.briririo.smarthome.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briririo.api.lab.BriririoHttp;
import com.briririo.smarthome.data.BaseResult;
import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.BaseTRespKt;
import com.briririo.smarthome.data.DeviceModel;
import com.briririo.smarthome.data.EventListModel;
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel;
import com.briririo.smarthome.data.FirmwareUpdateResp;
import com.briririo.smarthome.data.SlLogListResp;
import com.briririo.smarthome.network.api.AegisService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.session.SessionManager;
import app.session.VendorSignIn;
import retrofit2.Call;
import vendorcloud.VendorCloudStandIn;

/** Vendor REST jobs through the *HttpHelper2 helpers and their delegates, signed in as DoorbellService does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VendorRestJobsTest {
    private VendorCloudStandIn cloud;

    @Before
    public void signIn() throws Exception {
        cloud = new VendorCloudStandIn();
        // The property must be set before signing in, so that the sign-in and later clients use
        // this cloud's URL.
        System.setProperty("briririo.baseUrl", cloud.baseUrl());
        VendorSignIn.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().clearSession();
        System.clearProperty("briririo.baseUrl");
        cloud.stop();
    }

    @Test
    public void deviceListGivesTheAccountsDevicesOfTheType() throws Exception {
        cloud.addDevice("cam-1", 1, "Porch");
        cloud.addDevice("lock-1", 2, "Front door");
        // Only cam-1 is type 1; the type-2 lock is left out.
        List<DeviceModel> list = DeviceHttpHelper2.delegate.getAllDeviceByType("1", "0").execute().body().getData();
        assertEquals(1, list.size());
        assertEquals("cam-1", list.get(0).pid);
        assertEquals("Porch", list.get(0).deviceName);
    }

    @Test
    public void settingsRenameTheDeviceInTheCloud() throws Exception {
        cloud.addDevice("cam-1", 1, "Porch");
        assertTrue(BaseTRespKt.getSuccess(DeviceSettingHttpHelper2.doDevNameSet("cam-1", "Garden").execute().body()));
        assertEquals("Garden", cloud.devices.get("cam-1").get("deviceName"));
        // Renaming an unknown pid gives a body whose success flag is false.
        assertEquals(false, BaseTRespKt.getSuccess(DeviceSettingHttpHelper2.doDevNameSet("none", "Garden").execute().body()));
    }

    @Test
    public void eventsComeAsAPageNewestFirstWithTheirSnapshots() throws Exception {
        cloud.addEvent("cam-1", "ev-1", 100, "http://snap/1.jpg");
        cloud.addEvent("cam-1", "ev-3", 300, "http://snap/3.jpg");
        cloud.addEvent("cam-2", "ev-9", 900, "http://snap/9.jpg");
        cloud.addEvent("cam-1", "ev-2", 200, "http://snap/2.jpg");
        // The arguments ask for page 1 of size 2, newest first, for cam-1. That gives ev-3 then
        // ev-2 from cam-1's three events; ev-9 belongs to cam-2.
        BaseResult<EventListModel> page = EventCenterHttpHelper2.queryEvent("2024-03-01", "2", "1", "desc",
                Collections.singletonMap("devicePid", "cam-1")).execute().body();
        assertEquals("0", page.code);
        assertEquals(Integer.valueOf(3), page.data.getTotal());
        assertEquals("ev-3", page.data.getData().get(0).getPid());
        assertEquals("http://snap/2.jpg", page.data.getData().get(1).getSmallPath());
        // last is false because the 3 matching events do not fit on one page of 2.
        assertEquals(Boolean.FALSE, page.data.getLast());
    }

    @Test
    public void fingerprintScopeIsStoredAndReadBack() throws Exception {
        assertTrue(BaseTRespKt.getSuccess(FingerPrintHttpHelper2.updateFbScope("fb-mac", "lock-1", "1", "cam-1", "0", "1").execute().body()));
        // Blank filters are enough; the read finds the scope by the fingerprint id alone.
        BaseTResp<FingerPrintScopeOfUseModel> scope =
                FingerPrintHttpHelper2.getFbScope("fb-mac", "", "", "", "", "").execute().body();
        assertEquals("lock-1", scope.getData().getLockDevicePid());
        assertEquals("cam-1", scope.getData().getDoorbellPid());
        assertEquals("1", scope.getData().getLockSwitch());
    }

    @Test
    public void twoFingerprintScopesMadeBeforeSendingEachKeepTheirOwnValues() throws Exception {
        // Both calls are built before either is sent, so each must keep its own parameters instead
        // of sharing the last ones given.
        Call<BaseTResp<String>> first = FingerPrintHttpHelper2.updateFbScope("fb-a", "lock-1", "1", "cam-1", "0", "1");
        Call<BaseTResp<String>> second = FingerPrintHttpHelper2.updateFbScope("fb-b", "lock-2", "0", "cam-2", "1", "0");
        assertTrue(BaseTRespKt.getSuccess(first.execute().body()));
        assertTrue(BaseTRespKt.getSuccess(second.execute().body()));
        BaseTResp<FingerPrintScopeOfUseModel> scope =
                FingerPrintHttpHelper2.getFbScope("fb-a", "", "", "", "", "").execute().body();
        // fb-a still has the lock and doorbell given when its call was built, not fb-b's.
        assertEquals("lock-1", scope.getData().getLockDevicePid());
        assertEquals("cam-1", scope.getData().getDoorbellPid());
    }

    @Test
    public void lockLogsAreUploadedThenQueriedForTheLock() throws Exception {
        Map<String, String> log = new HashMap<>();
        log.put("lockPid", "lock-1");
        log.put("logs", "[{\"time\":100,\"user\":\"owner\"}]");
        AegisService aegis = BriririoHttp.getInstance().create(AegisService.class);
        assertTrue(BaseTRespKt.getSuccess(aegis.uploadAegisLogs(log).execute().body()));
        // The cloud stores the whole uploaded map under the lockPid, with logs kept as the raw
        // JSON string.
        assertEquals("[{lockPid=lock-1, logs=[{\"time\":100,\"user\":\"owner\"}]}]", cloud.lockLogs.get("lock-1").toString());
        Map<String, String> query = new HashMap<>();
        query.put("lockPid", "lock-1");
        query.put("pageNum", "1");
        BaseTResp<SlLogListResp> resp = aegis.queryUnlockLog(query).execute().body();
        assertTrue(BaseTRespKt.getSuccess(resp));
        // The query goes out as a GET to the lock log list with lockPid and pageNum as parameters.
        assertTrue(cloud.requests.toString(), cloud.requests.contains("GET /smart-global/api/log/lock/list {lockPid=lock-1, pageNum=1}"));
    }

    @Test
    public void otaCheckOffersTheNewestFirmwareOnlyToOlderVersions() throws Exception {
        cloud.newestFirmware("010320", "2.1.0", "http://fw/2.1.0.bin", "abc");
        // The device reports 2.0.0, older than the newest 2.1.0, so the reply names the 2.1.0 URL.
        FirmwareUpdateResp older = DeviceSettingHttpHelper2.doQryDevInfoAndCheckUpdate("010320", "mac-1", "2.0.0", "en", null, null).execute().body();
        assertTrue(older.getSuccess());
        assertEquals("http://fw/2.1.0.bin", older.getData().getProductmodel().getUrl());
        // At 2.1.0 the device is current, and the reply carries no product model.
        FirmwareUpdateResp current = DeviceSettingHttpHelper2.doQryDevInfoAndCheckUpdate("010320", "mac-1", "2.1.0", "en", null, null).execute().body();
        assertNull(current.getData().getProductmodel());
    }
}
