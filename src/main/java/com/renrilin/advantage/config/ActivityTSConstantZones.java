/*
 * Walks the installer through choosing one zone for each constant-zone slot of the commissioning
 * wizard, changing slots within one screen rather than opening a new activity per slot. onCreate
 * reads the wizard data from the intent, wires ten zone buttons plus Back and Next, picks the
 * starting slot and calls updateZoneButtons. Each zone click goes through onClick to selectZone
 * and then writes the zone into constantZones at the current slot. Back and Next either move
 * currentConstantZone and rebuild the buttons, or hand the same wizard data to the previous or
 * next wizard screen. wizardData and currentConstantZone are static, so all instances of the class
 * share them.
 */
package com.renrilin.advantage.config;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.aircon.AirconFunctions;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

public class ActivityTSConstantZones extends ActivityTSBase {

    private static TsWizardData wizardData;
    private static Integer currentConstantZone;
    /**
     * Sized 11 so a zone number indexes its button directly; onCreate fills indices 1 to 10 and
     * leaves index 0 unassigned.
     */
    private final Button[] zoneButtons = new Button[11];
    private Button nextButton;
    private static final String TAG = "com.renrilin.advantage.config.ActivityTSConstantZones";

    /**
     * When AppUtils.isVams() is true, makes the buttons at indices 0 to 2 invisible, so zones 1
     * and 2 cannot be picked on that system. The try/catch lets the loop carry on past an entry
     * that throws, such as index 0. updateZoneButtons and selectZone both call this last, so it
     * overrides their own visibility changes.
     */
    private void hideZoneButtons() {
        for (int i = 0; i < 10; i++) {
            if (AppUtils.isVams() && i <= 2) {
                try {
                    zoneButtons[i].setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Next shows this on VAMS while zone 1 or 2 is still selected. It only informs: OK just
     * dismisses it and leaves the selection unchanged, and touching outside does not close it.
     */
    private void showProgramClashDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.program_clash_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button okButton = dialog.findViewById(R.id.buttonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL;
        TextView mess = dialog.findViewById(R.id.Message);
        mess.setText(getResources().getString(R.string.vams_error_constant));
        TextView desc = dialog.findViewById(R.id.renameDescription);
        desc.setText(getResources().getString(R.string.vams_error_constant_desc));

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Copies the activity's system UI visibility flags onto the dialog's decor view, so the
        // dialog uses the same flags as the activity.
        dialog.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }


    /**
     * The title is the instruction text followed by a space and the slot number, so slot 2 ends in
     * " 2".
     */
    private void showInstructionTitle(Integer thisConstantZone) {
        TextView instructionTitle = findViewById(R.id.txtTSTitleString);
        instructionTitle.setText(this.getString(R.string.tsConstantZonesInstructionString) + " " + thisConstantZone.toString());
    }

    /**
     * Rebuilds the screen for the current slot in this order: show zones in use, keep or auto-pick
     * this slot's zone, hide zones owned by other slots, apply VAMS hiding, then label Next/Save.
     * It assumes constantZones[1..3] are non-null and numZonesWanted is at most 10. It clears
     * every selection first, then selects only this slot's zone.
     */
    void updateZoneButtons() {


        // Hide buttons for all zones greater than the number requested
        for (Integer z = 10; z >= 1; --z) {
            // Every selection is cleared here, so only the slot branch below re-selects a button.
            // Example: with numZonesWanted 6, buttons 7 to 10 become invisible and buttons 1 to 6
            // become visible.
            zoneButtons[z].setSelected(false);
            if (z > wizardData.numZonesWanted) {
                zoneButtons[z].setVisibility(View.INVISIBLE);
            } else {
                zoneButtons[z].setVisibility(View.VISIBLE);
            }
        }


        if (currentConstantZone == 1) {
            // A stored zone is kept only if it is non-zero and still within numZonesWanted. A zone
            // above the current count, such as 8 when only 6 zones are wanted, falls through to
            // the auto-pick.
            if ((wizardData.constantZones[1] != 0) && wizardData.constantZones[1] <= wizardData.numZonesWanted) {
                zoneButtons[wizardData.constantZones[1]].setVisibility(View.VISIBLE);

                zoneButtons[wizardData.constantZones[1]].setSelected(true);
            } else {
                // Select the next allowed button (not one being used by another constant zone)
                Boolean selected = false;
                // The auto-pick takes the lowest zone held by none of the three slots and writes
                // it back into constantZones, so the pick persists after leaving the screen.
                // Example: numZonesWanted is 5, slot 1 holds 2, slot 3 holds 0 and the current
                // slot 2 holds 0; n=1 is free, so slot 2 becomes 1. If every wanted zone is taken,
                // nothing is selected and the slot keeps its value.
                for (Integer n = 1; n <= wizardData.numZonesWanted && !selected; n++) {
                    if (wizardData.constantZones[1] != n && wizardData.constantZones[2] != n && wizardData.constantZones[3] != n) {
                        selected = true;
                        wizardData.constantZones[1] = n;
                        zoneButtons[n].setSelected(true);
                    }
                }
            }
        } else if (currentConstantZone == 2) {
            if ((wizardData.constantZones[2] != 0) && wizardData.constantZones[2] <= wizardData.numZonesWanted) {
                zoneButtons[wizardData.constantZones[2]].setVisibility(View.VISIBLE);

                zoneButtons[wizardData.constantZones[2]].setSelected(true);
            } else {
                // Select the next allowed button (not one being used by another constant zone)
                Boolean selected = false;
                for (Integer n = 1; n <= wizardData.numZonesWanted && !selected; n++) {
                    if (wizardData.constantZones[1] != n && wizardData.constantZones[2] != n && wizardData.constantZones[3] != n) {
                        selected = true;
                        wizardData.constantZones[2] = n;
                        zoneButtons[n].setSelected(true);
                    }
                }
            }
        } else if (currentConstantZone == 3) {
            if ((wizardData.constantZones[3] != 0) && wizardData.constantZones[3] <= wizardData.numZonesWanted) {
                zoneButtons[wizardData.constantZones[3]].setVisibility(View.VISIBLE);

                zoneButtons[wizardData.constantZones[3]].setSelected(true);
            } else {
                Boolean selected = false;
                for (Integer n = 1; n <= wizardData.numZonesWanted && !selected; n++) {
                    if (wizardData.constantZones[1] != n && wizardData.constantZones[2] != n && wizardData.constantZones[3] != n) {
                        selected = true;
                        wizardData.constantZones[3] = n;
                        zoneButtons[n].setSelected(true);
                    }
                }
            }
        }

        // Remove these re-entrant (duplicate) buttons from the screen
        for (Integer n = 1; n <= 3; ++n) {
            // Hides each zone owned by another slot so that one zone cannot be given to two slots.
            // In the example above, button 2 is hidden while slot 2 is shown.
            if (!currentConstantZone.equals(n)) {    // If this is for a different constant zone than the one being currently displayed then
                if (wizardData.constantZones[n] != 0) {    // If this is an already selected constant zone then
                    zoneButtons[wizardData.constantZones[n]].setVisibility(View.INVISIBLE); // Hide the button
                }
            }
        }

        // Runs after the loops above so the VAMS rule wins over their visibility changes.
        hideZoneButtons();

        if (AppUtils.isAnywair()) {
            // On Anywair the last slot labels Next as SAVE. When the screen starts at the last
            // slot because constantZonesLowestFirst is false, SAVE appears at once.
            if (currentConstantZone >= wizardData.numConstantZonesWanted) {

                nextButton.setText("SAVE");
            } else {

                nextButton.setText("NEXT");
            }
        }
    }

    /**
     * Updates only the buttons; the caller stores buttonPressed into constantZones afterwards.
     * Example: the slot held 4 and 6 is pressed, so button 4 is made visible again if 4 is within
     * numZonesWanted, all selections clear, and 6 is selected. An oldConstantZone of zero, or one
     * equal to the pressed zone, leaves visibility as it is.
     */
    void selectZone(Integer oldConstantZone, Integer buttonPressed) {

        for (Integer n = 1; n <= 10; ++n) {
            zoneButtons[n].setSelected(false);
        }

        if ((oldConstantZone != 0) && (!oldConstantZone.equals(buttonPressed)) && (oldConstantZone <= wizardData.numZonesWanted)) {
            zoneButtons[oldConstantZone].setVisibility(View.VISIBLE);
        }

        zoneButtons[buttonPressed].setSelected(true);

        hideZoneButtons();
    }

    @Override
    public void onClick(View v) {
        // Read before the switch overwrites the slot, so selectZone can restore the button of the
        // zone chosen before.
        Integer oldConstantZone = wizardData.constantZones[currentConstantZone];

        switch (v.getId()) {
            case R.id.button1Zone:
                selectZone(oldConstantZone, 1);
                wizardData.constantZones[currentConstantZone] = 1;
                break;
            case R.id.button2Zones:
                selectZone(oldConstantZone, 2);
                wizardData.constantZones[currentConstantZone] = 2;
                break;
            case R.id.button3Zones:
                selectZone(oldConstantZone, 3);
                wizardData.constantZones[currentConstantZone] = 3;
                break;
            case R.id.button4Zones:
                selectZone(oldConstantZone, 4);
                wizardData.constantZones[currentConstantZone] = 4;
                break;
            case R.id.button5Zones:
                selectZone(oldConstantZone, 5);
                wizardData.constantZones[currentConstantZone] = 5;
                break;
            case R.id.button6Zones:
                selectZone(oldConstantZone, 6);
                wizardData.constantZones[currentConstantZone] = 6;
                break;
            case R.id.button7Zones:
                selectZone(oldConstantZone, 7);
                wizardData.constantZones[currentConstantZone] = 7;
                break;
            case R.id.button8Zones:
                selectZone(oldConstantZone, 8);
                wizardData.constantZones[currentConstantZone] = 8;
                break;
            case R.id.button9Zones:
                selectZone(oldConstantZone, 9);
                wizardData.constantZones[currentConstantZone] = 9;
                break;
            case R.id.button10Zones:
                selectZone(oldConstantZone, 10);
                wizardData.constantZones[currentConstantZone] = 10;
                break;
            case R.id.buttonBack:
                // From the first slot, Back leaves for ActivityTSNumConstants. Otherwise it steps
                // to the previous slot and rebuilds the buttons from that slot's stored zone.
                if (currentConstantZone == 1) {
                    openActivity(ActivityTSNumConstants.class, wizardData);
                } else {
                    currentConstantZone--;
                    // Get the previous zone number
                    showInstructionTitle(currentConstantZone);
                    updateZoneButtons();
                }
                break;
            case R.id.buttonDoneNext:


                // On VAMS, the clash dialog blocks Next while zone 1 or 2 is selected, and the
                // slot does not advance.
                if (AppUtils.isVams() && (zoneButtons[1].isSelected() || zoneButtons[2].isSelected())) {
                    showProgramClashDialog();
                } else if (currentConstantZone < wizardData.numConstantZonesWanted) {
                    // More slots remain, so the screen advances to the next slot and rebuilds the
                    // buttons for it.
                    zoneButtons[currentConstantZone].setVisibility(View.INVISIBLE);
                    // Get the next zone number
                    currentConstantZone++;
                    showInstructionTitle(currentConstantZone);
                    updateZoneButtons();
                } else {
                    // After the last slot, Anywair goes to ActivityTSSender as a wizard operation.
                    // Other systems go to zone grouping when the feature is enabled and the
                    // controller firmware supports it, and otherwise to ActivityTSDealerPIN.
                    if (AppUtils.isAnywair()) {
                        wizardData.operationType = TsWizardData.OperationType.TS_WIZARD;
                        openActivity(ActivityTSSender.class, wizardData);
                    } else {

                        if (AppUtils.isFeatureEnabled(AppUtils.Feature.ZONE_GROUPING) && AirconFunctions.isCbFirmwareSupported()) {
                            openActivity(ActivityTSGroupingZonesMain.class, wizardData);
                        } else {
                            openActivity(ActivityTSDealerPIN.class, wizardData);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsconstant_zones);

        wizardData = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);
        zoneButtons[1] = findViewById(R.id.button1Zone);
        zoneButtons[2] = findViewById(R.id.button2Zones);
        zoneButtons[3] = findViewById(R.id.button3Zones);
        zoneButtons[4] = findViewById(R.id.button4Zones);
        zoneButtons[5] = findViewById(R.id.button5Zones);
        zoneButtons[6] = findViewById(R.id.button6Zones);
        zoneButtons[7] = findViewById(R.id.button7Zones);
        zoneButtons[8] = findViewById(R.id.button8Zones);
        zoneButtons[9] = findViewById(R.id.button9Zones);
        zoneButtons[10] = findViewById(R.id.button10Zones);

        for (Integer z = 1; z <= 10; z++) {
            zoneButtons[z].setOnClickListener(this);
        }

        Button backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);

        nextButton = findViewById(R.id.buttonDoneNext);
        nextButton.setOnClickListener(this);

        // Forward entry starts at slot 1. When constantZonesLowestFirst is false, as the dealer
        // PIN screen's Back sets it, the screen starts at the last slot so the user steps
        // backward.
        if (wizardData.constantZonesLowestFirst) {
            currentConstantZone = 1;
        } else {
            currentConstantZone = wizardData.numConstantZonesWanted;
        }

        // Labels each wanted zone with its number, a newline and its name, so zone 3 shows "3."
        // with zoneNames[3] on the next line. Buttons above numZonesWanted keep their layout text.
        for (Integer z = 1; z <= wizardData.numZonesWanted; z++) {
            zoneButtons[z].setText(z + ".\n" + wizardData.zoneNames[z]);
        }

        showInstructionTitle(currentConstantZone);
        updateZoneButtons();
    }
}
