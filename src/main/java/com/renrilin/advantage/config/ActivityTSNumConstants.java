/*
 * Asks how many zones (zero to three) are to be constant and sends the wizard data on to the
 * matching next screen. onCreate loads the wizard data, clamps the stored count to the number of
 * zones, hides counts that cannot fit, and highlights the current choice. The count buttons only
 * record the number and move the highlight; Next then clears the unused constantZones slots and
 * chooses the route.
 */
package com.renrilin.advantage.config;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.aircon.AirconFunctions;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

/*
    Determine how many zones are going to be constant
 */
public class ActivityTSNumConstants extends ActivityTSBase {

    /**
     * Static and shared across instances; each onCreate replaces it with the intent's copy.
     */
    private static TsWizardData zoneConfig;
    private Button oneConstantButton;
    private Button twoConstantsButton;
    private Button threeConstantsButton;
    private Button nextButton;
    private Button zeroConstantsButton;

    /**
     * All four highlights are cleared before one is set, so exactly one stays selected; a value
     * outside 0 to 3 leaves none selected.
     */
    void selectConstantCount(Integer buttonPressed) {

        zeroConstantsButton.setSelected(false);
        oneConstantButton.setSelected(false);
        twoConstantsButton.setSelected(false);
        threeConstantsButton.setSelected(false);
        switch (buttonPressed) {
            case 0:
                zeroConstantsButton.setSelected(true);
                break;
            case 1:
                oneConstantButton.setSelected(true);
                break;
            case 2:
                twoConstantsButton.setSelected(true);
                break;
            case 3:
                threeConstantsButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button0Constants:
                zoneConfig.numConstantZonesWanted = 0;
                selectConstantCount(0);
                break;
            case R.id.button1Constants:
                zoneConfig.numConstantZonesWanted = 1;
                selectConstantCount(1);
                break;
            case R.id.button2Constants:
                zoneConfig.numConstantZonesWanted = 2;
                selectConstantCount(2);
                break;
            case R.id.button3Constants:
                zoneConfig.numConstantZonesWanted = 3;
                selectConstantCount(3);
                break;
            case R.id.buttonDoneNext:
                if (zoneConfig.numConstantZonesWanted >= 1) {
                    // Slots 1 to 3 of constantZones hold the choices; for example a count of 2
                    // clears slot 3 and keeps slots 1 and 2, while a count of 3 clears nothing.
                    if (zoneConfig.numConstantZonesWanted == 1) {
                        // Clear the unused constant zones 2 and 3
                        zoneConfig.constantZones[2] = 0;
                        zoneConfig.constantZones[3] = 0;
                    } else if (zoneConfig.numConstantZonesWanted == 2) {
                        // Clear the unused constant zone 3
                        zoneConfig.constantZones[3] = 0;
                    }
                    // Continue on to select the constant zones
                    zoneConfig.constantZonesLowestFirst = true;
                    // Set to true on the way forward; the grouping screen's Back sets it to false
                    // before returning to the constant zones screen.
                    openActivity(ActivityTSConstantZones.class, zoneConfig);
                } else {

                    // Clear all constant zones if user selected 0
                    zoneConfig.constantZones[1] = 0;
                    zoneConfig.constantZones[2] = 0;
                    zoneConfig.constantZones[3] = 0;
                    // On this build, zero constants skips grouping and the dealer PIN and goes
                    // straight to the sender as a wizard run.
                    if (AppUtils.isAnywair()) {

                        zoneConfig.operationType = TsWizardData.OperationType.TS_WIZARD;
                        openActivity(ActivityTSSender.class, zoneConfig);

                    } else {
                        // The grouping screen is used only when both the feature and the firmware
                        // allow it, the same test the launch screen uses for its wording.
                        if (AppUtils.isFeatureEnabled(AppUtils.Feature.ZONE_GROUPING) && AirconFunctions.isCbFirmwareSupported()) {
                            // Go to the zone grouping screen
                            openActivity(ActivityTSGroupingZonesMain.class, zoneConfig);
                        } else {
                            // Continue on to dealer PIN
                            openActivity(ActivityTSDealerPIN.class, zoneConfig);
                        }
                    }
                }
                break;
            case R.id.buttonBack:
                // Cleared so the zone names screen reopens at its last zone.
                zoneConfig.zoneNamesLowestFirst = false;
                openActivity(ActivityTSZoneNames.class, zoneConfig);
                break;
        }

        // Runs after every click, including the count buttons, so the label follows the current
        // choice: NEXT when one or more constants lead to another screen, SAVE when zero leads
        // straight to the sender.
        if (AppUtils.isAnywair()) {
            if (zoneConfig.numConstantZonesWanted >= 1) {
                nextButton.setText("NEXT");
            } else {
                nextButton.setText("SAVE");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsnum_constants);

        zoneConfig = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        this.zeroConstantsButton = findViewById(R.id.button0Constants);
        this.zeroConstantsButton.setOnClickListener(this);

        this.oneConstantButton = findViewById(R.id.button1Constants);
        this.oneConstantButton.setOnClickListener(this);

        this.twoConstantsButton = findViewById(R.id.button2Constants);
        this.twoConstantsButton.setOnClickListener(this);

        this.threeConstantsButton = findViewById(R.id.button3Constants);
        this.threeConstantsButton.setOnClickListener(this);

        findViewById(R.id.buttonBack).setOnClickListener(this);
        this.nextButton = findViewById(R.id.buttonDoneNext);
        this.nextButton.setOnClickListener(this);

        // Keeps the count within the zone total; for example a stored 3 with only 1 zone wanted
        // becomes 1.
        if (zoneConfig.numZonesWanted < zoneConfig.numConstantZonesWanted) {
            zoneConfig.numConstantZonesWanted = zoneConfig.numZonesWanted;
        }

        // INVISIBLE keeps the button's layout space; a single zone hides both the 2 and the 3
        // option.
        if (zoneConfig.numZonesWanted < 2) {
            this.twoConstantsButton.setVisibility(View.INVISIBLE);
        }

        if (zoneConfig.numZonesWanted < 3) {
            this.threeConstantsButton.setVisibility(View.INVISIBLE);
        }

        if (AppUtils.isAnywair()) {
            if (zoneConfig.numConstantZonesWanted >= 1) {
                this.nextButton.setText("NEXT");
            } else {
                this.nextButton.setText("SAVE");
            }
        }

        // Runs after the clamp so the highlight shows the adjusted count.
        selectConstantCount(zoneConfig.numConstantZonesWanted);
    }
}
