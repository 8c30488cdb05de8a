/*
 * Live status screen for zone temperature sensors during setup. onCreate shows the zones recorded
 * in the wizard data and the system ID picture; then, while the screen is resumed, a local
 * broadcast receiver and the polling thread keep them current. Zone updates rebuild one zone
 * button from ZoneHelper, and system updates reload the ID picture from AirconFunctions. The
 * receiver is registered in onResume and removed in onPause alongside stopping polling, so updates
 * only arrive while the screen is in front. Back hands the wizard data to the advanced menu and
 * finishes this screen.
 */
package com.renrilin.advantage.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.NetworkAwareActivity;
import com.renrilin.advantage.aircon.AirconFunctions;
import com.renrilin.advantage.aircon.ZoneHelper;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs;
import com.renrilin.advantage.myair5.R;

import java.lang.ref.WeakReference;

public class ActivityTSTemperatureSensors extends NetworkAwareActivity implements View.OnClickListener {

    private static final String logTag = ActivityTSTemperatureSensors.class.getSimpleName();

    private Integer systemRfid;
    private ImageView systemIdImage;

    private static TsWizardData tsData;

    /**
     * Indexed by zone number, so slot 0 stays empty and zones 1 to 10 map straight to their
     * buttons.
     */
    private final Button[] zoneButtons = new Button[11];

    /**
     * Created once per activity and reused for every register and unregister pair.
     */
    private final ZoneDataReceiver dataReceiver = new ZoneDataReceiver(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tstemperature_sensors);

        final Button sButtonBack = findViewById(R.id.buttonBack);
        sButtonBack.setOnClickListener(ActivityTSTemperatureSensors.this);

        this.zoneButtons[1] = findViewById(R.id.button1Zone);
        this.zoneButtons[2] = findViewById(R.id.button2Zones);
        this.zoneButtons[3] = findViewById(R.id.button3Zones);
        this.zoneButtons[4] = findViewById(R.id.button4Zones);
        this.zoneButtons[5] = findViewById(R.id.button5Zones);
        this.zoneButtons[6] = findViewById(R.id.button6Zones);
        this.zoneButtons[7] = findViewById(R.id.button7Zones);
        this.zoneButtons[8] = findViewById(R.id.button8Zones);
        this.zoneButtons[9] = findViewById(R.id.button9Zones);
        this.zoneButtons[10] = findViewById(R.id.button10Zones);
        systemIdImage = findViewById(R.id.ivSystemID);

        ActivityTSTemperatureSensors.tsData = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        // hide all zone buttons
        for (Integer i = 1; i <= 10; i++) this.zoneButtons[i].setVisibility(View.INVISIBLE);
        if (ActivityTSTemperatureSensors.tsData != null) {
            Log.d(ActivityTSTemperatureSensors.logTag, "DBG dataTSCommissioning not null");
            // From the wizard data only zones within numZonesWanted that have a non-empty stored
            // warning are shown; the rest stay hidden until a live zone update reveals them.
            for (Integer i = 1; i <= ActivityTSTemperatureSensors.tsData.numZonesWanted; i++) {
                if (!ActivityTSTemperatureSensors.tsData.zoneSensorWarning[i].equals("")) {
                    this.showZoneSensor(i, ActivityTSTemperatureSensors.tsData.zoneNames[i], ActivityTSTemperatureSensors.tsData.zoneSensorWarning[i], ActivityTSTemperatureSensors.tsData.rfStrength[i]);
                }
            }
            // When isCbFirmwareSupported is true the picture is hidden; otherwise a drawable named
            // after the ID is looked up, so systemRFID 5 means a resource called id5.
            if (AirconFunctions.isCbFirmwareSupported()) {
                systemIdImage.setVisibility(View.INVISIBLE);
            } else {
                systemRfid = ActivityTSTemperatureSensors.tsData.systemRFID;
                final String systemImage = "id" + systemRfid;

                final int id = getResources().getIdentifier(systemImage, "drawable", getBaseContext().getPackageName());
                // getIdentifier returns 0 when no drawable has that name, and the picture is then
                // hidden rather than left showing the layout default.
                if (id != 0) {
                    systemIdImage.setImageResource(id);
                } else {
                    systemIdImage.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            Log.d(ActivityTSTemperatureSensors.logTag, "DBG dataTSCommissioning null");
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.buttonBack) {
            // startActivityWithData also finishes this screen, so onPause runs and the receiver is
            // removed.
            ActivityTSBase.startActivityWithData(this, ActivityTSAdvancedMenu.class, ActivityTSTemperatureSensors.tsData);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is reported and polling is still stopped.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dataReceiver);
        } catch (final IllegalArgumentException e) {
            CommonFuncs.reportCrash(e);
        }
        stopPollingAndNetwork();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These two action strings must match the ones onReceive tests.
        final IntentFilter filter = new IntentFilter("com.renrilin.advantage.systemDataUpdate");
        filter.addAction("com.renrilin.advantage.zoneDataUpdate");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.dataReceiver, filter);

        startPollingThread();
    }

    /**
     * The ID here comes from live system data rather than the wizard data, and a missing drawable
     * leaves the previous picture shown instead of hiding it.
     */
    void updateSystemIdImage() {
        systemRfid = AirconFunctions.getRfSysId();
        final String systemImage = "id" + systemRfid;
        final int id = getResources().getIdentifier(systemImage, "drawable", getBaseContext().getPackageName());
        if (id != 0) {
            systemIdImage.setImageResource(id);
        }
    }

    /**
     * Reached only for zones 1 to 10. A zone is shown when its type is 2 and it is either within
     * numZonesWanted or isDamperOk is true; otherwise its button is hidden.
     */
    void updateZoneSensor(final int thisZone) {
        if ((ZoneHelper.getZoneType(thisZone) == 2 && (thisZone <= ActivityTSTemperatureSensors.tsData.numZonesWanted || ZoneHelper.isDamperOk(thisZone)))) {
            String sensorWarning = "";
            // The first true check picks the status text: isDamperOk gives the battery warning,
            // else isSensorOk gives the sensor error text, else the OK text.
            if (ZoneHelper.isDamperOk(thisZone)) {
                sensorWarning = getResources().getString(R.string.tsCheckBatteryWarning);
            } else if (ZoneHelper.isSensorOk(thisZone)) {
                sensorWarning = getResources().getString(R.string.tsSensorErrorLong);
            } else {
                sensorWarning = getResources().getString(R.string.tsSensorOK);
            }

            // Motion codes other than 1, 20, 21 and 22 add nothing to the text.
            final int thisMotion = ZoneHelper.getMotion(thisZone);
            if (thisMotion == 1) { // DISABLED
                sensorWarning = sensorWarning + ", " + getResources().getString(R.string.zoneMotionDisabledString);
            } else if (thisMotion == 20) { // DETECTED
                sensorWarning = sensorWarning + ", " + getResources().getString(R.string.zoneMotionDetectedString);
            } else if (thisMotion == 21) { // STAGE 1
                sensorWarning = sensorWarning + ", " + getResources().getString(R.string.zoneMotionStage1String);
            } else if (thisMotion == 22) { // STAGE 2
                sensorWarning = sensorWarning + ", " + getResources().getString(R.string.zoneMotionStage2String);
            }

            // add the zone status if in dev mode
            if (ActivityTSTemperatureSensors.tsData.devMode) {
                // For example a zone measuring 22 with set point 24 gets ", 22 [set24]" appended.
                sensorWarning = sensorWarning + ", " + ZoneHelper.getMeasuredTemp(thisZone) + " [set" + ZoneHelper.getSetTemp(thisZone) + "]";
            }
            this.showZoneSensor(thisZone, ZoneHelper.getZoneName(thisZone), sensorWarning, ZoneHelper.getRssi(thisZone));
        } else {
            // hide not required zone buttons
            this.zoneButtons[thisZone].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Matches after trimming and ignoring case, so " Zone0 " also maps to its label; any other
     * caption is returned unchanged.
     */
    private String getZoneLabel(final String caption) {
        if (caption.trim().equalsIgnoreCase("zone-1")) {
            return getString(R.string.advanced_temp_sensor_ras_label);
        } else if (caption.trim().equalsIgnoreCase("zone0")) {
            return getString(R.string.advanced_temp_sensor_sas_label);
        } else {
            return caption;
        }
    }

    /**
     * Makes the button visible and sets a two-line spannable caption. Line one is the label from
     * getZoneLabel when AppUtils.isVams() is true, or "number : name" otherwise, such as "3 :
     * Kitchen", at 15 dip in dev mode or 25 dip normally, with " [RF: n]" at 15 dip added in dev
     * mode. Line two is the status text.
     */
    private void showZoneSensor(final int zoneNum, final String zoneName, final String zoneSensorWarning, final Integer rfSignalStrength) {
        this.zoneButtons[zoneNum].setVisibility(View.VISIBLE);
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        final SpannableString str1 = new SpannableString(AppUtils.isVams() ? getZoneLabel(zoneName) : zoneNum + " : " + zoneName);
        if (ActivityTSTemperatureSensors.tsData.devMode) {
            str1.setSpan(new AbsoluteSizeSpan(15, true), 0, str1.length(), 0);
        } else {
            str1.setSpan(new AbsoluteSizeSpan(25, true), 0, str1.length(), 0);
        }
        builder.append(str1);

        if (ActivityTSTemperatureSensors.tsData.devMode) {
            final SpannableString str = new SpannableString(" [RF: " + rfSignalStrength + "]");
            str.setSpan(new AbsoluteSizeSpan(15, true), 0, str.length(), 0);
            builder.append(str);
        }

        builder.append("\n");
        final SpannableString str2 = new SpannableString(zoneSensorWarning);
        // Status text over 20 characters is drawn at 22 dip, shorter text at 25 dip.
        if (zoneSensorWarning.length() > 20) {
            str2.setSpan(new AbsoluteSizeSpan(22, true), 0, str2.length(), 0);
        } else {
            str2.setSpan(new AbsoluteSizeSpan(25, true), 0, str2.length(), 0);
        }
        // Green only when the text contains the literal, case-sensitive "OK"; any other text gets
        // the fixed alternative colour.
        if (zoneSensorWarning.contains("OK")) {
            str2.setSpan(new ForegroundColorSpan(Color.GREEN), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            str2.setSpan(new ForegroundColorSpan(Color.parseColor("#FFff6600")), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append(str2);
        this.zoneButtons[zoneNum].setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Static nested class that reaches the activity only through a WeakReference, so a queued
     * broadcast does not keep a destroyed activity alive; a cleared reference makes onReceive
     * return at once.
     */
    private static class ZoneDataReceiver extends BroadcastReceiver {
        private final WeakReference<ActivityTSTemperatureSensors> activityRef;

        ZoneDataReceiver(final ActivityTSTemperatureSensors activityTSTemperatureSensors) {
            super();
            this.activityRef = new WeakReference<>(activityTSTemperatureSensors);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final ActivityTSTemperatureSensors activity = this.activityRef.get();
            if (activity == null) return;
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.renrilin.advantage.zoneDataUpdate")) {
                    Log.d("zoneDataUpdate", "zoneData changed - updating");
                    // A missing extra defaults to 0, which the range check rejects along with
                    // anything above 10, the last index of zoneButtons.
                    final int thisZone = intent.getIntExtra("zoneNumber", 0);
                    if (thisZone > 0 && thisZone <= 10) {
                        activity.updateZoneSensor(thisZone);
                    }
                } else if (action.equals("com.renrilin.advantage.systemDataUpdate")) {
                    Log.d("zoneDataUpdate", "systemData changed - updating");
                    activity.updateSystemIdImage();
                }
            } else {
                Log.d(ActivityTSTemperatureSensors.logTag, "Warning null intent.getAction");
            }
        }
    }
}
