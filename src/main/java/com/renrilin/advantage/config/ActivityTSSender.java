/*
 * Pushes the settings gathered by the wizard to the aircon system on a background task and shows
 * its progress, then sends the installer on or offers a failed button. onCreate reads the wizard
 * data from the intent and starts SendTask. Its doInBackground holds the MasterStore class lock
 * while it builds and sends the updates for the chosen operation type, then polls the connection
 * monitor for up to 50 rounds. The progress values it posts drive the progress bar through
 * onProgressUpdate. onPostExecute stops polling and either opens the next wizard screen or hides
 * the bar and shows the failed button, which leads back to ActivityMain.
 */
package com.renrilin.advantage.config;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.MyApp;
import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.ConnectionMonitor;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.NetworkAwareActivity;
import com.renrilin.advantage.aircon.AirconFunctions;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.data.ZoneData;
import com.renrilin.advantage.dealer.DealerRepository;
import com.renrilin.advantage.dealer.ProductType;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.myair5.R;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;

public class ActivityTSSender extends NetworkAwareActivity implements View.OnClickListener {
    
    /**
     * Set from the intent in onCreate and set again from the task's argument; the background work
     * and onPostExecute both read it.
     */
    private TsWizardData commissioning;

    private ProgressBar progressView;

    /**
     * Hidden until the task reports failure; it is then the only way off this screen, since back
     * is ignored.
     */
    private Button failedButton;

    /**
     * doInBackground returns true only when the system is connected, or demo mode is on, at the
     * end; any false result, whether from cancellation, missing aircon data or a timeout, ends
     * with the failed button.
     */
    private class SendTask extends AsyncTask<TsWizardData, Integer, Boolean> {

        // Link the followers to produce a follower list for any zones taking part.
        private void linkZoneFollowers(AirconData airconToBeUpdated) {
            // Clear any follower data...
            for (int zone = 1; zone <= commissioning.numZonesWanted; zone++) {
               // The first pass gives every zone from 1 to numZonesWanted an empty follower list
               // and following 0 in the update object, so each zone in range is sent without links
               // unless the second pass adds one.
               ZoneData zoneToBeUpdated = airconToBeUpdated.zones.get(ZoneData.getZoneKey(zone));
               if (zoneToBeUpdated == null) {
                    zoneToBeUpdated = new ZoneData(zone);
                   airconToBeUpdated.zones.put(ZoneData.getZoneKey(zone), zoneToBeUpdated);
                }
               zoneToBeUpdated.followers = new ArrayList<>();
               zoneToBeUpdated.following = 0;
            }

            // Now rebuild
            for (int zone = 1; zone <= commissioning.numZonesWanted; zone++) {
                // Anywhere we have a follow rebuild our data.
                if (commissioning.zoneFollowing[zone] != 0) {
                    // zoneFollowing is indexed by zone number and holds the lead zone's number,
                    // with 0 meaning no lead.
                    Integer lead = commissioning.zoneFollowing[zone];
                    ZoneData zoneToBeUpdated = airconToBeUpdated.zones.get(ZoneData.getZoneKey(zone));
                    if (zoneToBeUpdated == null) {
                        zoneToBeUpdated = new ZoneData(zone);
                        airconToBeUpdated.zones.put(ZoneData.getZoneKey(zone), zoneToBeUpdated);
                    }
                    // A lead outside 1 to numZonesWanted was not created by the first pass, so it
                    // is added here and its follower list is created on demand.
                    ZoneData leadZone = airconToBeUpdated.zones.get(ZoneData.getZoneKey(lead));
                    if (leadZone == null) {
                        leadZone = new ZoneData(lead);
                        airconToBeUpdated.zones.put(ZoneData.getZoneKey(lead), leadZone);
                    }

                    if (leadZone.followers == null) {
                        leadZone.followers = new ArrayList<>();
                    }
                    
                    zoneToBeUpdated.following = lead;
                    // Example: zoneFollowing[3] = 1 and zoneFollowing[4] = 1 give zones 3 and 4
                    // following 1, and zone 1 a follower list holding the keys of zones 3 and 4 in
                    // that order.
                    leadZone.followers.add(ZoneData.getZoneKey(zone));
                }
            }
        }

        @Override
        protected Boolean doInBackground(final TsWizardData... inputCommissioningData) {
            commissioning = inputCommissioningData[0];
            // Progress goes 1 at the start, 5 after polling starts, 10 and 25 after the system
            // update, 40 plus the zone number for each zone, 50 after the sends, 50 plus the round
            // while waiting, and 100 at the end.
            this.publishProgress(1);
            
            startPollingThread();
            startPollingThread();
            // Without a connection the polling thread is stopped again before anything is sent.
            if (!KoinJavaComponent.<ConnectionMonitor>get(ConnectionMonitor.class).isConnected()) {
                stopPollingThread();
            }
            this.publishProgress(5);
            // The MasterStore class lock is held for every store read and send below, so other
            // code locking the same class waits until this block ends.
            synchronized (MasterStore.class) {
                final MasterStore ms = MasterStore.getInstance();
                AirconData aircon = ms.getAircon();
                // With no aircon in the store nothing is sent and the task reports failure.
                if (aircon == null) {
                    return false;
                }
                String airconUid = aircon.info.uid;
                switch (commissioning.operationType) {
                    case TS_WIZARD:
                    case TS_ZONE_BALANCING:
                        // Update any system fields.
                        if (airconUid == null) {
                            return false;
                        }
                        // Built from the uid alone, not from the stored aircon, and filled with
                        // only the system values set below.
                        AirconData airconToBeUpdated = new AirconData(airconUid);
                        airconToBeUpdated.info.noOfZones = commissioning.numZonesWanted;
                        airconToBeUpdated.info.noOfConstants = commissioning.numConstantZonesWanted;
                        // Constant zones that aren't wanted are reset to 0.
                        if (commissioning.numConstantZonesWanted >= 1) {
                            airconToBeUpdated.info.constant1 = commissioning.constantZones[1];
                        } else {
                            airconToBeUpdated.info.constant1 = 0;
                        }
                        if (commissioning.numConstantZonesWanted >= 2) {
                            airconToBeUpdated.info.constant2 = commissioning.constantZones[2];
                        } else {
                            airconToBeUpdated.info.constant2 = 0;
                        }
                        // Example: two constant zones wanted gives constant1 and constant2 from
                        // constantZones[1] and [2], and constant3 0.
                        if (commissioning.numConstantZonesWanted >= 3) {
                            airconToBeUpdated.info.constant3 = commissioning.constantZones[3];
                        } else {
                            airconToBeUpdated.info.constant3 = 0;
                        }

                        // Only in the myair5 package: choosing the MyPlace logo copies the logo
                        // and phone number to the MyLights and MyPlace records, and moving away
                        // from a current MyPlace logo clears both records to empty strings.
                        if (MyApp.getPackageName2().contains("myair5")) {
                            if (commissioning.dealerLogoNumber != null) {

                                if (commissioning.dealerLogoNumber.equals("MyPlace")) {
                                    ms.updateMyLightsDealerPhoneNumberAndLogoPin(commissioning.dealerLogoNumber, commissioning.dealerPhoneNumber);
                                    ms.updateMyPlaceDealerPhoneNumberAndLogoPin(commissioning.dealerLogoNumber, commissioning.dealerPhoneNumber);
                                } else {
                                    String tmpLogoPin = ms.masterData.system.logoPIN;

                                    if (tmpLogoPin != null && tmpLogoPin.equals("MyPlace")) {
                                        ms.updateMyLightsDealerPhoneNumberAndLogoPin("", "");
                                        ms.updateMyPlaceDealerPhoneNumberAndLogoPin("", "");
                                    }
                                }
                            }
                        }
                        // The system record gets the logo and phone number in every case, after
                        // any MyLights and MyPlace changes above.
                        ms.updateSystem(commissioning.dealerLogoNumber, commissioning.dealerPhoneNumber);

                        KoinJavaComponent.<DealerRepository>get(DealerRepository.class).setProductEnabled(ProductType.MY_AIR, true);
                        // Example: with myZoneNumber 9 and the count cut to 8 zones, myZone is
                        // sent as 0.
                        if (commissioning.numZonesWanted < commissioning.myZoneNumber) {
                            airconToBeUpdated.info.myZone = 0;
                        }

                        if (isCancelled()) {
                            return false;
                        }
                        // The system-level update goes first, followed by the system JSON and an
                        // in-app systemDataUpdate broadcast, before any zone messages.
                        ms.sendAirconJson(airconToBeUpdated);
                        ms.sendAirconSystemJson();

                        Intent intent = new Intent("com.renrilin.advantage.systemDataUpdate");
                        LocalBroadcastManager.getInstance(ActivityTSSender.this).sendBroadcast(intent);

                        this.publishProgress(10);
                        if (isCancelled()) {
                            return false;
                        }
                        this.publishProgress(25);
                        if (isCancelled()) {
                            return false;
                        }

                        // Send the damper limits and name of each zone as a separate message.
                        for (int i = 1; i <= commissioning.numZonesWanted; i++) {
                                // Each zone gets its own message holding only its damper limits and name.
                                // Progress runs 41 to 50 for zones 1 to 10.
                                AirconData airconToBeZoneUpdated = new AirconData(airconUid);
                                // Damper limits and names come from arrays indexed by zone number,
                                // so index i is zone i.
                                ZoneData z = new ZoneData(i);
                                z.maxDamper = commissioning.zoneMaxDamper[i];
                                z.minDamper = commissioning.zoneMinDamper[i];
                                z.name = commissioning.zoneNames[i];
                                airconToBeZoneUpdated.zones.put(z.getZoneKey(), z);
                                ms.sendAirconJson(airconToBeZoneUpdated);
                                this.publishProgress((i) + 40);
                                if (isCancelled()) {
                                    return false;
                                }
                        }
                        // Send the zone linkage data...
                        AirconData airconToBeFollowerUpdated = new AirconData(airconUid);
                        // Follower links go out last, in their own message after all the zone
                        // messages.
                        linkZoneFollowers(airconToBeFollowerUpdated);
                        ms.sendAirconJson(airconToBeFollowerUpdated);
                        break;
                    case TS_ACTIVATION:
                        if (isCancelled()) {
                            return false;
                        }
                        // In the myair5 package the logoPIN, myLightsLogoPIN and myPlaceLogoPIN
                        // fields are checked in that order; the first equal to MyPlace sends the
                        // code through sendActivationWithTime with 90, and if none matches the
                        // plain sendActivationCode is used.
                        if (MyApp.getPackageName2().contains("myair5")) {
                            String tmpLogoPin = ms.masterData.system.logoPIN;
                            if (tmpLogoPin != null && tmpLogoPin.equals("MyPlace")) {
                                // MyPlace systems get the activation code with a time
                                AirconFunctions.sendActivationWithTime(this.getSenderActivity(),
                                        commissioning.activationCode1, AirconData.ActivationAction.setNewCode, 90);
                            }else {
                                tmpLogoPin = ms.masterData.system.myLightsLogoPIN;
                                if (tmpLogoPin != null && tmpLogoPin.equals("MyPlace")) {
                                    AirconFunctions.sendActivationWithTime(this.getSenderActivity(),commissioning.activationCode1, AirconData.ActivationAction.setNewCode, 90);

                                } else {
                                    tmpLogoPin = ms.masterData.system.myPlaceLogoPIN;
                                    if (tmpLogoPin != null && tmpLogoPin.equals("MyPlace")) {
                                        AirconFunctions.sendActivationWithTime(this.getSenderActivity(),commissioning.activationCode1, AirconData.ActivationAction.setNewCode, 90);
                                    } else {
                                        AirconFunctions.sendActivationCode(this.getSenderActivity(),
                                                commissioning.activationCode1, AirconData.ActivationAction.setNewCode);
                                    }
                                }
                            }
                        } else {
                            // Other packages always use the plain activation code send.
                            AirconFunctions.sendActivationCode(this.getSenderActivity(),
                                    commissioning.activationCode1, AirconData.ActivationAction.setNewCode);
                        }
                        break;
                    case TS_FRESHAIR_STATE:
                        // Update fresh air state. If it's not none the leader follower data
                        // of the zones taking part is rebuilt.
                        if (airconUid == null) {
                            return false;
                        }
                        AirconData airconWithFreshAirUpdate = new AirconData(airconUid);

                        // Example: a freshAirState of off or none is sent and stored locally as
                        // itself; any other value is sent and stored as on.
                        switch (commissioning.freshAirState) {
                            case off:
                                airconWithFreshAirUpdate.info.freshAirStatus = AirconData.FreshAirStatus.off;
                                ms.updateFreshAirStateLocally(airconUid, AirconData.FreshAirStatus.off);
                                break;


                            case none:
                                airconWithFreshAirUpdate.info.freshAirStatus = AirconData.FreshAirStatus.none;
                                ms.updateFreshAirStateLocally(airconUid, AirconData.FreshAirStatus.none);

                                break;
                            default:
                                airconWithFreshAirUpdate.info.freshAirStatus = AirconData.FreshAirStatus.on;
                                ms.updateFreshAirStateLocally(airconUid, AirconData.FreshAirStatus.on);
                        }

                        // Rebuild the zone follower links
                        if (commissioning.freshAirState != AirconData.FreshAirStatus.none) {
                            // Follower links are rebuilt from the wizard data for on and off, and
                            // left out of the message for none.
                            linkZoneFollowers(airconWithFreshAirUpdate);
                        }
                        ms.sendAirconJson(airconWithFreshAirUpdate);
                        break;
                }
            }
            this.publishProgress(50);
            // Wait up to 50 times 500 ms (25 seconds) for the connection monitor to report back.
            boolean demo = commissioning.demoMode;
            // Each round either finishes at once when connected or in demo mode, or sleeps 500 ms,
            // sets progress to 50 plus the round and asks for fresh data with getSystemData.
            for (int i = 0; i < 50; i++) {
                // Demo mode carries on without waiting.
                if ((demo || KoinJavaComponent.<ConnectionMonitor>get(ConnectionMonitor.class).isConnected())) {
                    if (isCancelled()) {
                        return false;
                    }
                    this.publishProgress(100);
                    SystemClock.sleep(500);
                    return true;
                } else {
                    // Ask the system for fresh data and try again.
                    if (isCancelled()) {
                        return false;
                    }
                    SystemClock.sleep(500);
                    this.publishProgress(50 + i);
                    AppUtils.dispatchJsonMessage(getBaseContext(), "getSystemData", "");
                }
            }

            // Reaching here means all 50 rounds passed without a connection; the bar is filled to
            // 100 but the result is failure.
            this.publishProgress(100);
            // Timed out waiting.
            return false;
        }

        /**
         * Gives the outer activity to the helper calls that need an Activity, since this inside
         * the task refers to the task itself.
         */
        private Activity getSenderActivity() {
            return ActivityTSSender.this;
        }

        // Update the <progress> element
        @Override
        protected void onProgressUpdate(final Integer... progress) {
            super.onProgressUpdate(progress);
            // Only the first value of each publishProgress call is shown.
            progressView.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Polling and network work stop whatever the result.
            stopPollingAndNetwork();

            if (success) {
                // TS_WIZARD returns to ActivityTSLaunch; zone balancing, activation and fresh air
                // changes return to ActivityTSAdvancedMenu.
                switch (commissioning.operationType) {
                    case TS_WIZARD:
                        ActivityTSBase.startActivityWithData(this.getSenderActivity(), ActivityTSLaunch.class,
                                commissioning);
                        break;
                    case TS_ZONE_BALANCING:
                    case TS_ACTIVATION:
                    case TS_FRESHAIR_STATE:
                        ActivityTSBase.startActivityWithData(this.getSenderActivity(), ActivityTSAdvancedMenu.class,
                                commissioning);
                        break;
                }
            } else {
                // We've either been cancelled or timed out. The user needs to know we've not
                // succeeded.
                progressView.setVisibility(View.GONE);
                failedButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Don't permit the back button to be used, only the failed button should be used to return.
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.buttonFailed:
                // Leaves the wizard for ActivityMain, passing the same wizard data.
                ActivityTSBase.startActivityWithData(this, ActivityMain.class, commissioning);
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tssender);

        commissioning = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        failedButton = this.findViewById(R.id.buttonFailed);
        failedButton.setOnClickListener(this);
        // Set INVISIBLE, which keeps its layout space, until onPostExecute shows it on failure.
        failedButton.setVisibility(Button.INVISIBLE);

        progressView = this.findViewById(R.id.progressBar);
        // progressView is assigned before the task starts, so the first progress update has a bar
        // to set.
        new SendTask().execute(commissioning);
    }
}
