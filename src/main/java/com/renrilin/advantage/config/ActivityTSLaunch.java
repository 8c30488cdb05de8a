/*
 * Shows the entry screen of the commissioning flow and hands the wizard data on to whichever
 * screen the user picks. onCreate takes a TsWizardData from the intent's commissioning extra and
 * stores it in a static field, wires the buttons, and builds the two large buttons' labels as a
 * 45-dip title followed by 25-dip detail text. onClick passes that same wizard data object to the
 * next screen, except Back, which restarts the main activity instead. The white glove button
 * appears only while that lock is active.
 */
package com.renrilin.advantage.config;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.MyApp;
import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.aircon.AirconFunctions;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.myair5.R;

/*
    Allows user to choose one of:
        Run config wizard
        Advanced menu
        White glove setup
        Done/Next - Fires up the sender screen
 */
public class ActivityTSLaunch extends ActivityTSBase {

    /**
     * Static, so it is shared by every instance of this screen and replaced on each onCreate;
     * onClick reads it, so it relies on onCreate having run first.
     */
    private static TsWizardData zoneConfig;

    private Button whiteGloveButton;

    /**
     * The save button, stored as class variable so we can update text
     */
    private Button saveButton;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonRunWizard:
                openActivity(ActivityTSNumZones.class, zoneConfig);
                break;
            case R.id.buttonAdvanced:
                openActivity(ActivityTSAdvancedMenu.class, zoneConfig);
                break;
            case R.id.buttonDoneNext:
                // The label changes just before leaving so the button shows progress; nothing in
                // this class puts the layout's text back.
                saveButton.setText("SAVE...");
                openActivity(ActivityTSSender.class, zoneConfig);
                break;
            case R.id.btnWhiteGloveSetup:
                openActivity(ActivityTSWhiteGloveSetup.class, zoneConfig);
                break;
            case R.id.buttonBack:
                Intent startMain = new Intent(this, ActivityMain.class);
                // Demo mode is checked first, so at most one mode extra is added even when devMode
                // is also set.
                if (AppUtils.isDemo()) {
                    startMain.putExtra("DEMO_MODE", "true");
                } else if (zoneConfig.devMode) {
                    startMain.putExtra("DEVELOPER_MODE", "true");
                }
                // CLEAR_TOP removes the activities stacked above an existing main activity, and
                // finish() also drops this screen, so Back does not return here.
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tslaunch);

        zoneConfig = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        Button b1 = findViewById(R.id.buttonRunWizard);
        b1.setOnClickListener(this);
        SpannableStringBuilder str1 = new SpannableStringBuilder();
        SpannableString runWizardTitle = new SpannableString(getResources().getString(R.string.runWizardTitleString));
        // The true flag makes the size dip rather than pixels, and the span covers the whole title
        // so it stays apart from the smaller detail text appended after it.
        runWizardTitle.setSpan(new AbsoluteSizeSpan(45, true), 0, runWizardTitle.length(), 0);
        str1.append(runWizardTitle);
        SpannableString runWizardDetail;
        // Both checks must pass for the zone grouping wording, since the wizard only reaches the
        // grouping screen when the feature and the firmware allow it.
        if (AppUtils.isFeatureEnabled(AppUtils.Feature.ZONE_GROUPING) && AirconFunctions.isCbFirmwareSupported()) {
            runWizardDetail = new SpannableString(getResources().getString(R.string.runWizardWithZoneGroupingString));
        } else {
            runWizardDetail = new SpannableString(getResources().getString(R.string.runWizardString));
        }
        runWizardDetail.setSpan(new AbsoluteSizeSpan(25, true), 0, runWizardDetail.length(), 0);
        str1.append(runWizardDetail);
        b1.setText(str1, TextView.BufferType.SPANNABLE);

        Button b2 = findViewById(R.id.buttonAdvanced);
        b2.setOnClickListener(this);
        SpannableStringBuilder str2 = new SpannableStringBuilder();
        SpannableString advancedTitle = new SpannableString(getResources().getString(R.string.buttonAdvancedTitleString));
        advancedTitle.setSpan(new AbsoluteSizeSpan(45, true), 0, advancedTitle.length(), 0);
        str2.append(advancedTitle);
        SpannableString advancedDetail;
        // A package name containing "zone10" wins over the aircon type, so MasterStore is not read
        // at all on that build.
        if (MyApp.getPackageName2().contains("zone10")) {
            advancedDetail = new SpannableString(getResources().getString(R.string.buttonAdvancedStringForZone10e));
        } else {
            Integer cbType;
            // Only cbType is copied out while the MasterStore class lock is held, which keeps the
            // lock short; with no aircon loaded it stays null.
            synchronized (MasterStore.class) {
                AirconData aircon = MasterStore.getInstance().getAircon();
                if (aircon != null) {
                    cbType = aircon.info.cbType;
                } else {
                    cbType = null;
                }
            }
            // The null check must come first because comparing the Integer to 2 unboxes it; null,
            // or any type other than 2, gives the default text.
            if (cbType != null && cbType == 2) {
                advancedDetail = new SpannableString(getResources().getString(R.string.buttonAdvancedStringForCbz));
            } else {
                advancedDetail = new SpannableString(getResources().getString(R.string.buttonAdvancedString));
            }
        }
        advancedDetail.setSpan(new AbsoluteSizeSpan(25, true), 0, advancedDetail.length(), 0);
        str2.append(advancedDetail);
        b2.setText(str2, TextView.BufferType.SPANNABLE);

        Button b3 = findViewById(R.id.buttonBack);
        b3.setOnClickListener(this);

        saveButton = findViewById(R.id.buttonDoneNext);
        saveButton.setOnClickListener(this);

        whiteGloveButton = findViewById(R.id.btnWhiteGloveSetup);
        whiteGloveButton.setOnClickListener(this);
        SpannableStringBuilder str4 = new SpannableStringBuilder();
        SpannableString whiteGloveSetupTitle = new SpannableString(getResources().getString(R.string.whiteGloveSetupString));
        whiteGloveSetupTitle.setSpan(new AbsoluteSizeSpan(25, true), 0, whiteGloveSetupTitle.length(), 0);
        str4.append(whiteGloveSetupTitle);
        whiteGloveButton.setText(str4, TextView.BufferType.SPANNABLE);
        // GONE, unlike INVISIBLE, frees the button's space in the layout.
        if (AppUtils.isWhiteGloveLockActive()) {
            whiteGloveButton.setVisibility(View.VISIBLE);
        } else {
            whiteGloveButton.setVisibility(View.GONE);
        }
    }
}
