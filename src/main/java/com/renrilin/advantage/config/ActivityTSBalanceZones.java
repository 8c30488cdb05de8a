/*
 * Zone balancing screen of the setup wizard: one zone at a time, the user steps its minimum and
 * maximum damper percentages by 5 in setupData's per-zone arrays, which are indexed directly by
 * zone number. Previous and Next cycle through the zones up to numZonesWanted, starting at 1, or
 * at 3 on VAMS. showZone redraws the name and both values and records the zone in selectedZone,
 * which the adjust and navigation handlers use. Done sets the zone-balancing operation and opens
 * the sender screen with the edited data; Back returns to the advanced menu.
 */
package com.renrilin.advantage.config;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

public class ActivityTSBalanceZones extends ActivityTSBase {

    private TextView zoneNameView;
    private TextView minDamperView;
    private TextView maxDamperView;
    private Button doneButton;

    private static TsWizardData setupData;

    /**
     * Zone currently on screen; only showZone sets it, so onCreate calls showZone before any
     * button can be handled.
     */
    private static Integer selectedZone;

    /**
     * Upper bound for the maximum damper and the increment for every adjustment, both in percent.
     */
    private static final int MAX_DAMPER_LIMIT = 100;
    private static final int DAMPER_STEP = 5;

    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsbalance_zones);

        final Intent intent = getIntent();
        setupData = intent.getParcelableExtra(IntentActions.commissioningDataExtra);

        Button button = findViewById(R.id.buttonNextZone);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonPreviousZone);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonMoreMin);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonLessMin);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonMoreMax);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonLessMax);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonBack);
        button.setOnClickListener(this);
        doneButton = findViewById(R.id.buttonDoneNext);
        doneButton.setOnClickListener(this);


        zoneNameView = findViewById(R.id.tvZoneName);
        minDamperView = findViewById(R.id.tvMinDamper);
        maxDamperView = findViewById(R.id.tvMaxDamper);

        if (AppUtils.isVams())
            showZone(3);
        else
            showZone(1);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonNextZone:
                nextZone(selectedZone);
                break;
            case R.id.buttonPreviousZone:
                previousZone(selectedZone);
                break;
            case R.id.buttonBack:
                openActivity(ActivityTSAdvancedMenu.class, setupData);
                break;
            case R.id.buttonDoneNext:
                doneButton.setText("SAVING");
                setupData.operationType = TsWizardData.OperationType.TS_ZONE_BALANCING;
                openActivity(ActivityTSSender.class, setupData);
                break;
            case R.id.buttonMoreMin:
                increaseMinDamper(selectedZone);
                break;
            case R.id.buttonLessMin:
                decreaseMinDamper(selectedZone);
                break;
            case R.id.buttonMoreMax:
                increaseMaxDamper(selectedZone);
                break;
            case R.id.buttonLessMax:
                decreaseMaxDamper(selectedZone);
                break;
            default:
                break;
        }
    }

    private void increaseMinDamper(Integer zone) {
        // The minimum may rise only while it stays more than 5 below the maximum: min 40 with max
        // 50 rises to 45, but min 45 with max 50 stays put, so the minimum never reaches the
        // maximum.
        if ((setupData.zoneMaxDamper[zone] - setupData.zoneMinDamper[zone]) > DAMPER_STEP) {
            setupData.zoneMinDamper[zone] = setupData.zoneMinDamper[zone] + DAMPER_STEP;
            showZone(zone);
        }
    }

    private void decreaseMinDamper(Integer zone) {
        // The minimum stops at 0 for multiples of 5: 5 becomes 0 and 0 stays; a value such as 3
        // also stays, since 3 is below 5.
        if (setupData.zoneMinDamper[zone] >= DAMPER_STEP) {
            setupData.zoneMinDamper[zone] = setupData.zoneMinDamper[zone] - DAMPER_STEP;
            showZone(zone);
        }
    }

    private void increaseMaxDamper(Integer zone) {
        // The maximum rises only from 95 or below, so 95 becomes 100 and 100 stays, which caps it
        // at MAX_DAMPER_LIMIT for multiples of 5.
        if (setupData.zoneMaxDamper[zone] <= (MAX_DAMPER_LIMIT - DAMPER_STEP)) {
            setupData.zoneMaxDamper[zone] = setupData.zoneMaxDamper[zone] + DAMPER_STEP;
            showZone(zone);
        }
    }

    private void decreaseMaxDamper(Integer zone) {
        // Same gap rule as raising the minimum: max 50 with min 40 drops to 45, but max 45 with
        // min 40 stays.
        if ((setupData.zoneMaxDamper[zone] - setupData.zoneMinDamper[zone]) > DAMPER_STEP) {
            setupData.zoneMaxDamper[zone] = setupData.zoneMaxDamper[zone] - DAMPER_STEP;
            showZone(zone);
        }
    }

    private void nextZone(Integer zone) {
        // Past numZonesWanted it wraps to the first zone: with 4 zones, Next on zone 4 shows zone
        // 1, or zone 3 on VAMS.
        if (zone < setupData.numZonesWanted) {
            showZone(zone + 1);
        }
        else {
            if (AppUtils.isVams())
                showZone(3);
            else
               showZone(1);
        }
    }

    private void previousZone(Integer zone) {
        // On VAMS zones below 3 are skipped; Previous from the first zone wraps to numZonesWanted,
        // so zone 3 goes to zone 5 when five are wanted.
        if (AppUtils.isVams()) {
            if (zone > 3) {
                showZone(zone - 1);
            } else {
                showZone(setupData.numZonesWanted);
            }
        }
        else {
            if (zone > 1) {
                showZone(zone - 1);
            } else {
                showZone(setupData.numZonesWanted);
            }
        }
    }

    private void showZone(Integer zone) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // On VAMS the "Zone n" heading line is left empty and only the name shows; labels are 20
        // dp and values 35 dp, because AbsoluteSizeSpan is given dip true.
        SpannableString tempStr1 = new SpannableString(AppUtils.isVams() ? "" : "Zone " + zone + "\n");
        tempStr1.setSpan(new AbsoluteSizeSpan(20, true), 0, tempStr1.length(), 0);
        ssb.append(tempStr1);
        // zoneNames, zoneMinDamper and zoneMaxDamper are indexed by the zone number itself, so
        // each array needs an entry at index numZonesWanted.
        tempStr1 = new SpannableString(setupData.zoneNames[zone]);
        tempStr1.setSpan(new AbsoluteSizeSpan(35, true), 0, tempStr1.length(), 0);
        ssb.append(tempStr1);
        zoneNameView.setText(ssb, TextView.BufferType.SPANNABLE);

        ssb = new SpannableStringBuilder();
        tempStr1 = new SpannableString("Min ");
        tempStr1.setSpan(new AbsoluteSizeSpan(20, true), 0, tempStr1.length(), 0);
        ssb.append(tempStr1);
        tempStr1 = new SpannableString(setupData.zoneMinDamper[zone] + " %");
        tempStr1.setSpan(new AbsoluteSizeSpan(35, true), 0, tempStr1.length(), 0);
        ssb.append(tempStr1);
        minDamperView.setText(ssb);

        ssb = new SpannableStringBuilder();
        tempStr1 = new SpannableString("Max ");
        tempStr1.setSpan(new AbsoluteSizeSpan(20, true), 0, tempStr1.length(), 0);
        ssb.append(tempStr1);
        tempStr1 = new SpannableString(setupData.zoneMaxDamper[zone] + " %");
        tempStr1.setSpan(new AbsoluteSizeSpan(35, true), 0, tempStr1.length(), 0);
        ssb.append(tempStr1);
        maxDamperView.setText(ssb);

        selectedZone = zone;
    }

}
