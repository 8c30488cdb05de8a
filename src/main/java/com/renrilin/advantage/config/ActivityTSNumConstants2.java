/*
 * Wizard screen where the installer picks how many zones, from 0 to 3, run as constant zones.
 * onCreate reads the wizard data into a static field, limits the visible choices by numZonesWanted
 * and preselects one; each choice tap writes numConstantZonesWanted and moves the highlight
 * through selectConstantButton. Done clears unused constantZones slots and forwards the data to
 * constant-zone selection, or to the dealer PIN screen when the count is zero; Back returns to
 * zone naming. These moves call startActivity directly, so this screen is not finished and stays
 * beneath the next one.
 */
package com.renrilin.advantage.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

public class ActivityTSNumConstants2 extends ActivityTSBase {

    /**
     * Static, so it is shared by every instance and replaced on each onCreate; the click handlers
     * change this object before it is passed on.
     */
    private static TsWizardData tsData;
    private Button constantButton0;
    private Button constantButton1;
    private Button constantButton2;
    private Button constantButton3;
    private Button doneButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tsnum_constants);

        // The branches below dereference this directly, so the launching intent must carry the
        // wizard data.
        tsData = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        this.constantButton0 = findViewById(R.id.button0Constants);
        this.constantButton0.setOnClickListener(ActivityTSNumConstants2.this);
        this.constantButton1 = findViewById(R.id.button1Constants);
        this.constantButton1.setOnClickListener(ActivityTSNumConstants2.this);
        this.constantButton2 = findViewById(R.id.button2Constants);
        this.constantButton2.setOnClickListener(ActivityTSNumConstants2.this);
        this.constantButton3 = findViewById(R.id.button3Constants);
        this.constantButton3.setOnClickListener(ActivityTSNumConstants2.this);

        Button btn = findViewById(R.id.buttonBack);
        btn.setOnClickListener(ActivityTSNumConstants2.this);
        this.doneButton = findViewById(R.id.buttonDoneNext);
        this.doneButton.setOnClickListener(ActivityTSNumConstants2.this);

        // limit the choice by the number of zones wanted
        if (ActivityTSNumConstants2.tsData.numZonesWanted == 2) {
            // at most one constant zone
            this.constantButton2.setVisibility(View.INVISIBLE);
            this.constantButton3.setVisibility(View.INVISIBLE);
            // Button 1 is preselected and the count forced to 1, so pressing Done straight away
            // leads on to constant-zone selection.
            this.constantButton1.setSelected(true);
            ActivityTSNumConstants2.tsData.numConstantZonesWanted = 1;
        } else if (ActivityTSNumConstants2.tsData.numZonesWanted == 3) {
            // at most two constant zones
            this.constantButton3.setVisibility(View.INVISIBLE);
            // With three zones the starting count is 2, with button 2 highlighted to match.
            ActivityTSNumConstants2.tsData.numConstantZonesWanted = 2;
            this.constantButton2.setSelected(true);
        } else if (ActivityTSNumConstants2.tsData.numZonesWanted == 1) {
            // no constant zones
            this.constantButton1.setVisibility(View.INVISIBLE);
            this.constantButton2.setVisibility(View.INVISIBLE);
            this.constantButton3.setVisibility(View.INVISIBLE);
            // Only button 0 remains, and the count is forced to 0 so Done goes straight to the
            // dealer PIN screen.
            this.constantButton0.setSelected(true);
            ActivityTSNumConstants2.tsData.numConstantZonesWanted = 0;
        } else {
            // Let the user select the number of constant zones
            switch (ActivityTSNumConstants2.tsData.numConstantZonesWanted) {
                // Four or more zones: a stored count of 0 is replaced by 3 and shown on button 3,
                // while 1 to 3 are kept and highlighted as they are; any other value leaves no
                // button selected.
                case 0:
                    this.constantButton3.setSelected(true);
                    ActivityTSNumConstants2.tsData.numConstantZonesWanted = 3;

                    break;
                case 1:
                    this.constantButton1.setSelected(true);
                    break;
                case 2:
                    this.constantButton2.setSelected(true);
                    break;
                case 3:
                    this.constantButton3.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Clears the selected state on all four buttons and then selects the one for number, so
     * exactly one is highlighted for 0 to 3 and none for any other value.
     */
    void selectConstantButton(final Integer number) {

        this.constantButton0.setSelected(false);
        this.constantButton1.setSelected(false);
        this.constantButton2.setSelected(false);
        this.constantButton3.setSelected(false);

        switch (number) {
            case 0:
                this.constantButton0.setSelected(true);
                break;
            case 1:
                this.constantButton1.setSelected(true);
                break;
            case 2:
                this.constantButton2.setSelected(true);
                break;
            case 3:
                this.constantButton3.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(final View view) {

        Intent intent;

        switch (view.getId()) {
            case R.id.button0Constants:
                ActivityTSNumConstants2.tsData.numConstantZonesWanted = 0;
                selectConstantButton(0);
                break;
            case R.id.button1Constants:
                ActivityTSNumConstants2.tsData.numConstantZonesWanted = 1;
                selectConstantButton(1);
                break;
            case R.id.button2Constants:
                ActivityTSNumConstants2.tsData.numConstantZonesWanted = 2;
                selectConstantButton(2);
                break;
            case R.id.button3Constants:
                ActivityTSNumConstants2.tsData.numConstantZonesWanted = 3;
                selectConstantButton(3);
                break;
            case R.id.buttonDoneNext:
                // if none zero need to select which zones
                if (ActivityTSNumConstants2.tsData.numConstantZonesWanted >= 1) {

                    // clear the constant zone slots that are not used
                    if (ActivityTSNumConstants2.tsData.numConstantZonesWanted == 1) {
                        // Slots beyond the chosen count are zeroed; for example a count of 1 keeps
                        // constantZones[1] and clears [2] and [3]. Index 0 is not touched on
                        // either path.
                        ActivityTSNumConstants2.tsData.constantZones[2] = 0;
                        ActivityTSNumConstants2.tsData.constantZones[3] = 0;
                    } else if (ActivityTSNumConstants2.tsData.numConstantZonesWanted == 2) {
                        ActivityTSNumConstants2.tsData.constantZones[3] = 0;
                    }

                    // Set before putExtra so the value travels with the parcelled data.
                    ActivityTSNumConstants2.tsData.constantZonesLowestFirst = true;
                    intent = new Intent(this, ActivityTSConstantZones.class);
                    intent.putExtra(IntentActions.commissioningDataExtra, ActivityTSNumConstants2.tsData);
                    startActivity(intent);
                } else {
                    // no constant zones, clear all constant zone slots

                    ActivityTSNumConstants2.tsData.constantZones[1] = 0;
                    ActivityTSNumConstants2.tsData.constantZones[2] = 0;
                    ActivityTSNumConstants2.tsData.constantZones[3] = 0;

                    intent = new Intent(this, ActivityTSDealerPIN.class);
                    intent.putExtra(IntentActions.commissioningDataExtra, ActivityTSNumConstants2.tsData);
                    startActivity(intent);
                }
                break;
            case R.id.buttonBack:
                // go back to the zone names section
                intent = new Intent(this, ActivityTSZoneNames.class);
                // False makes the zone-name screen start at its last zone, numZonesWanted, instead
                // of zone 1.
                ActivityTSNumConstants2.tsData.zoneNamesLowestFirst = false;
                intent.putExtra(IntentActions.commissioningDataExtra, ActivityTSNumConstants2.tsData);
                startActivity(intent);
                break;

        }
    }
}
