/*
 * Shows a row of zone-count buttons, highlights the count already held in the wizard data, and
 * stores the count the installer taps back into that shared data before moving on. onCreate reads
 * the wizard data from the intent, fills the button array, and decides from the system type and
 * fresh air state whether eight or ten buttons are in play. It then hooks up the click handler.
 * onCreate and onClick both go through updateZoneButtons to move the highlight. Back returns to
 * ActivityTSLaunch with the same data, and Done/Next forwards it to ActivityTSZoneNames.
 */
package com.renrilin.advantage.config;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.aircon.AirconFunctions;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

/**
 * Wizard step where the installer picks how many zones the system has. The choice goes into
 * setupData.numZonesWanted and is passed on to ActivityTSZoneNames.
 */
public class ActivityTSNumZones extends ActivityTSBase {
    
    /**
     * Static, so it holds whichever wizard data the latest onCreate read from its intent; every
     * click writes into this same object before it is passed on.
     */
    private static TsWizardData setupData;
    /**
     * initialZones is the count highlighted on entry; maxZones is 8 or 10 and bounds each loop
     * over zoneButtons, so it must be set before updateZoneButtons runs.
     */
    Integer initialZones, maxZones;

    /**
     * Indexed by zone count rather than from zero: slots 1 to 10 hold the buttons and slot 0 stays
     * empty.
     */
    private final Button[] zoneButtons = new Button[11];
    
    /**
     * Clears the highlight on buttons 1 to maxZones, applies the visibility rule for buttons 9 and
     * 10, then highlights buttonPressed; buttonPressed indexes zoneButtons directly, so it must
     * lie between 1 and 10.
     */
    void updateZoneButtons(Integer buttonPressed) {
        for (Integer i = 1; i <= maxZones; i++) {
            zoneButtons[i].setSelected(false);
        }
        zoneButtons[9] = this.findViewById(R.id.button9Zones);
        zoneButtons[10] = this.findViewById(R.id.button10Zones);

        // On these systems buttons 9 and 10 are only shown when fresh air is neither off nor on.
        if (setupData.systemType.equals("MyAir5i") || setupData.systemType.equals("MyAir5") ||
            setupData.systemType.equals("MyAir4") || setupData.systemType.equals("MyAir4i") ||
                setupData.systemType.equals("e-zone") || setupData.systemType.equals("e-zonei") || setupData.systemType.equals("anywAiR")) {
            // Example: MyAir5 with fresh air none shows both buttons; with fresh air on both
            // become INVISIBLE, which still keeps their space in the layout.
            if (setupData.freshAirState != AirconData.FreshAirStatus.off && setupData.freshAirState != AirconData.FreshAirStatus.on) {
                zoneButtons[9].setVisibility(View.VISIBLE);
                zoneButtons[10].setVisibility(View.VISIBLE);
            } else {
                zoneButtons[9].setVisibility(View.INVISIBLE);
                zoneButtons[10].setVisibility(View.INVISIBLE);
            }
        }

        zoneButtons[buttonPressed].setSelected(true);
    }
    
    @Override
    public void onClick(View v) {
        // Each count button highlights itself and stores its own array index as the wanted count;
        // under VAMS the stored value is still that index, so the button labelled 1 stores 3.
        switch (v.getId()) {
            case R.id.button1Zone:
                updateZoneButtons(1);
                setupData.numZonesWanted = 1;
                break;

            case R.id.button2Zones:
                updateZoneButtons(2);
                setupData.numZonesWanted = 2;
                break;
            case R.id.button3Zones:
                updateZoneButtons(3);
                setupData.numZonesWanted = 3;
                break;
            case R.id.button4Zones:
                updateZoneButtons(4);
                setupData.numZonesWanted = 4;
                break;
            case R.id.button5Zones:
                updateZoneButtons(5);
                setupData.numZonesWanted = 5;
                break;
            case R.id.button6Zones:
                updateZoneButtons(6);
                setupData.numZonesWanted = 6;
                break;
            case R.id.button7Zones:
                updateZoneButtons(7);
                setupData.numZonesWanted = 7;
                break;
            case R.id.button8Zones:
                updateZoneButtons(8);
                setupData.numZonesWanted = 8;
                break;
            case R.id.button9Zones:
                updateZoneButtons(9);
                setupData.numZonesWanted = 9;
                break;
            case R.id.button10Zones:
                updateZoneButtons(10);
                setupData.numZonesWanted = 10;
                break;
            case R.id.buttonBack:
                openActivity(ActivityTSLaunch.class, setupData);
                break;
            case R.id.buttonDoneNext:
                // Set to true on every forward move, whatever value it held before.
                setupData.zoneNamesLowestFirst = true;
                openActivity(ActivityTSZoneNames.class, setupData);
                break;
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsnum_zones);
        // The wizard data must arrive under commissioningDataExtra; everything below reads
        // setupData directly.
        setupData = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        zoneButtons[1] = this.findViewById(R.id.button1Zone);
        zoneButtons[2] = this.findViewById(R.id.button2Zones);
        zoneButtons[3] = this.findViewById(R.id.button3Zones);
        zoneButtons[4] = this.findViewById(R.id.button4Zones);
        zoneButtons[5] = this.findViewById(R.id.button5Zones);
        zoneButtons[6] = this.findViewById(R.id.button6Zones);
        zoneButtons[7] = this.findViewById(R.id.button7Zones);
        zoneButtons[8] = this.findViewById(R.id.button8Zones);
        zoneButtons[9] = this.findViewById(R.id.button9Zones);
        zoneButtons[10] = this.findViewById(R.id.button10Zones);

        // Starts from the count chosen on an earlier visit, so returning to this screen shows the
        // same choice.
        initialZones = setupData.numZonesWanted;

        // On these systems only 8 zones are available when fresh air is off or on.
        if (setupData.systemType.equals("MyAir5i") || setupData.systemType.equals("MyAir5") ||
                setupData.systemType.equals("MyAir4") || setupData.systemType.equals("MyAir4i") ||
                setupData.systemType.equals("e-zone") || setupData.systemType.equals("e-zonei") || setupData.systemType.equals("anywAiR")) {
            if (setupData.freshAirState == AirconData.FreshAirStatus.off ||
                    setupData.freshAirState == AirconData.FreshAirStatus.on) {
                // Clamp a previously wanted count that no longer fits.
                if (setupData.numZonesWanted > 8) {
                    // Both the highlighted button and setupData.numZonesWanted are clamped to 8.
                    initialZones = 8;
                    setupData.numZonesWanted = 8;
                }
                // Example: MyAir4 with fresh air on and numZonesWanted 10 enters with 8
                // highlighted and stored, and only buttons 1 to 8 get listeners.
                maxZones = 8;
            } else {
                maxZones = 10;
            }
        } else{
            maxZones = 10;
        }

        // Only buttons up to maxZones get the click listener, so when it is 8 a tap on button 9 or
        // 10 does nothing.
        for (Integer i = 1; i <= maxZones; i++) {
            zoneButtons[i].setOnClickListener(this);
            // VAMS systems label the buttons from the third one on and hide the first two.
            if (AppUtils.isVams()) {
                // Example: button 3 shows 1 and button 10 shows 8; buttons 1 and 2 are hidden with
                // GONE, so they take no layout space.
                zoneButtons[i].setText(String.valueOf(i - 2));
                if (i <= 2) {
                    zoneButtons[i].setVisibility(View.GONE);
                }
            }
        }
        this.findViewById(R.id.buttonBack).setOnClickListener(this);
        this.findViewById(R.id.buttonDoneNext).setOnClickListener(this);
        // Called after maxZones and the listeners are set, since updateZoneButtons loops up to
        // maxZones.
        updateZoneButtons(initialZones);
        final LinearLayout ll = this.findViewById(R.id.llSystemID);
        // With CB firmware support the system ID panel is hidden without looking up any image.
        if (AirconFunctions.isCbFirmwareSupported()) {
            ll.setVisibility(View.INVISIBLE);
        } else {
            final ImageView sysID = this.findViewById(R.id.ivSystemID);

            //Get reference to the resource,
            // if no drawable exists for this system ID, hide the view
            final String ID = "id" + setupData.systemRFID;
            // The drawable name is "id" followed by the system RF ID; getIdentifier gives 0 for a
            // name with no resource, the case tested next.
            final int id =
                getResources().getIdentifier(ID, "drawable", getBaseContext().getPackageName());
            if (id != 0) {
                sysID.setImageResource(id);
            } else {
                ll.setVisibility(View.INVISIBLE);
            }
        }
    }
}
