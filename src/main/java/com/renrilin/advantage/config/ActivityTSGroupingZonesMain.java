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
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

/**
 * Lists zones 1 to numZonesWanted so one can be picked as a group primary. Next skips grouping and
 * goes on to the dealer PIN.
 */
public class ActivityTSGroupingZonesMain extends ActivityTSBase {

    private static final String TAG = ActivityTSGroupingZonesMain.class.getName();
    /**
     * Static, so it is shared by every instance and replaced from the intent on each onCreate.
     */
    private static TsWizardData zoneConfig;
    /**
     * Eleven slots so that a zone number indexes its button directly. Slot 0 is never filled in
     * onCreate.
     */
    private final Button[] zoneButtons = new Button[11];
    private Button doneButton;

    /**
     * Applies rules to grouping
     *
     * 1. Zones turned off shouldn't and can't appear
     * 2. A zone that is a constant can't be a follower
     */
    private void resetInvalidZones() {

        // For any zone in the list that is not needed, check if it has been given a group as a follower
        // If so remove it as a follower
        for (int ii = 1; ii <= 10; ii++) {
            // zoneFollowing[n] holds the zone that zone n follows, with 0 meaning none. These
            // clean-up passes must run before the buttons are labelled, or stale links would still
            // be shown.
            if (ii > zoneConfig.numZonesWanted) {
                // Disable any possible follower
                zoneConfig.zoneFollowing[ii] = 0;
            }
        }

        // Check if any zones assigned to be followed are out of range and turn them off
        // This can happen of you turn off zones where higher zones were already linked
        for (int ii = 1; ii <= 10; ii++) {
            // Clears links that point at a primary which no longer exists. For example, if the
            // count drops from 6 to 4, zoneFollowing[3] = 6 becomes 0.
            if (zoneConfig.zoneFollowing[ii] > zoneConfig.numZonesWanted) {
                // Disable any follower that is not needed
                zoneConfig.zoneFollowing[ii] = 0;
            }
        }

        // For any zone thats is a constant, check if it has been given a group as a follower
        // If so remove it
        for (int ii = 1; ii <= 10; ii++) {
            // constantZones uses slots 1 to 3, and 0 marks an unused slot. Only the constant's own
            // follower entry is cleared; zones that follow a constant keep their link.
            if (((zoneConfig.constantZones[1] != 0) && zoneConfig.constantZones[1] == ii) ||
                    ((zoneConfig.constantZones[2] != 0) && zoneConfig.constantZones[2] == ii) ||
                    ((zoneConfig.constantZones[3] != 0) && zoneConfig.constantZones[3] == ii)) {
                // Disable any follower that is a constant
                zoneConfig.zoneFollowing[ii] = 0;
            }
        }
    }

    /**
     * Enabled buttons are selected and white; disabled ones are unselected and grey. Visibility is
     * left unchanged.
     */
    private void setZoneButtonState(int zoneButtonIndex, boolean isVisible) {
        if (isVisible) {
            zoneButtons[zoneButtonIndex].setSelected(true);
            zoneButtons[zoneButtonIndex].setTextColor(getResources().getColor(R.color.whiteplus));
            zoneButtons[zoneButtonIndex].setEnabled(true);
        } else {
            zoneButtons[zoneButtonIndex].setSelected(false);
            zoneButtons[zoneButtonIndex].setTextColor(getResources().getColor(R.color.grey));
            zoneButtons[zoneButtonIndex].setEnabled(false);
        }

    }

    /**
     * Acts only in VAMS mode, on indexes 0 to 2. The catch stops one failing button from ending
     * the loop.
     */
    private void hideLockedButtons() {
        for (int i = 0; i < 10; i++) {
            if (AppUtils.isVams() && (i <= 2)) {
                try {
                    zoneButtons[i].setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A modal notice that reuses the clash dialog layout. Touching outside does not dismiss it;
     * only OK does.
     */
    private void showConstantError() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.program_clash_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        android.view.View okButton = dialog.findViewById(R.id.buttonOK);
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_HORIZONTAL;

        android.widget.TextView message = dialog.findViewById(R.id.Message);
        message.setText(getResources().getString(R.string.vams_error_constant));

        android.widget.TextView messageDesc = dialog.findViewById(R.id.renameDescription);
        messageDesc.setText(getResources().getString(R.string.vams_error_constant_desc));


        // Copies the activity's system UI visibility onto the dialog, so it shows with the same
        // system bar state. The not-focusable flag is set around the copy and cleared again before
        // show.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Set the text at the top of the screen for editing a given zone
     *
     * @param thisZoneNumber The zone number of the zone being edited
     */
    private void setTitleForZone(Integer thisZoneNumber) {
        // Example: zone 3 gives "Z3: Select zone to follow".
        TextView title = findViewById(R.id.txtTSTitleString);
        String namesString = "Z" + thisZoneNumber + ": Select zone to follow";
        title.setText(namesString);
    }

    /**
     * Refresh the button labels to display that data in zoneConfig
     * <p>
     * Responsible for making sure the appearance of the buttons matches there enabled/disabled
     * state, as well as their text.
     */
    void refreshZoneButtons() {

        // Now hide any buttons not necessary
        for (Integer ii = 10; ii >= 1; ii--) {
            // Buttons above the wanted count are hidden, so only zones 1 to numZonesWanted can be
            // clicked.
            if (ii > zoneConfig.numZonesWanted) {
                zoneButtons[ii].setVisibility(View.INVISIBLE);
            } else {
                zoneButtons[ii].setVisibility(View.VISIBLE);
            }
        }

        // Set when at least one zone is neither a constant nor has a sensor
        boolean anyGroupableZone = false;
        // Each button is relabelled from scratch. Example: zone 4 "Bed", with a sensor and
        // following zone 2, reads "4. Bed (s)\nZ2 Group Follower".
        for (Integer ii = 1; ii <= zoneConfig.numZonesWanted; ii++) {
            setZoneButtonState(ii, true);
            String zoneStr = ii + ". " + zoneConfig.zoneNames[ii];
            boolean groupable;

            // Set the constant zone tag
            if (((zoneConfig.constantZones[1] != 0) && zoneConfig.constantZones[1] == ii) ||
                    ((zoneConfig.constantZones[2] != 0) && zoneConfig.constantZones[2] == ii) ||
                    ((zoneConfig.constantZones[3] != 0) && zoneConfig.constantZones[3] == ii)) {
                // zone is constant
                zoneStr += " (c)";
                // A zone counts as groupable only if it is neither a constant nor has a sensor.
                groupable = false;
            } else {
                groupable = true;
            }
            //  Set the sensor tag
            if (zoneConfig.zoneSensorType[ii] != 0) {
                // Has a sensor
                zoneStr += " (s)";
                groupable = false;
            }


            zoneStr += "\n";

            // Check if this zone has another following it
            if (zoneConfig.zoneFollowing[ii] != 0) {
                zoneStr += "Z" + zoneConfig.zoneFollowing[ii] + " Group Follower";
                // A follower is disabled, so it cannot be chosen as a primary itself.
                setZoneButtonState(ii, false);
            }

            // Or if it is the primary for a group, show this
            for (Integer jj = 1; jj <= zoneConfig.numZonesWanted; jj++) {
                // Scans only the wanted zones. One match is enough to tag this zone as a primary.
                if (zoneConfig.zoneFollowing[jj] == ii) {
                    zoneStr += "Z" + ii + " Group Primary";
                    break;
                }
            }

            zoneButtons[ii].setText(zoneStr);
            if (groupable) {
                anyGroupableZone = true;
            }
        }

        // If no zone is groupable, every zone button is disabled and only Back and Next still
        // work.
        if (!anyGroupableZone) {
            for (Integer ii = 1; ii <= zoneConfig.numZonesWanted; ii++) {
                setZoneButtonState(ii, false);
            }
        }
    }

    void onZoneSelected(Integer buttonPressed) {

    }

    @Override
    public void onClick(View view) {

        // The chosen zone reaches the next screen through the static
        // ActivityTSGroupingZones.selectedZone, not the intent, so it must be set before
        // openActivity.
        switch (view.getId()) {
            case R.id.button1Zone:
                ActivityTSGroupingZones.selectedZone = 1;
                openActivity(ActivityTSGroupingZones.class, zoneConfig);
                break;
            case R.id.button2Zones:
                ActivityTSGroupingZones.selectedZone = 2;
                openActivity(ActivityTSGroupingZones.class, zoneConfig);
                break;
            case R.id.button3Zones:
                ActivityTSGroupingZones.selectedZone = 3;
                openActivity(ActivityTSGroupingZones.class, zoneConfig);
                break;
            case R.id.button4Zones:
                ActivityTSGroupingZones.selectedZone = 4;
                openActivity(ActivityTSGroupingZones.class, zoneConfig);
                break;
            case R.id.button5Zones:
                ActivityTSGroupingZones.selectedZone = 5;
                openActivity(ActivityTSGroupingZones.class, zoneConfig);
                break;
            case R.id.button6Zones:
                ActivityTSGroupingZones.selectedZone = 6;
                openActivity(ActivityTSGroupingZones.class, zoneConfig);
                break;
            case R.id.button7Zones:
                ActivityTSGroupingZones.selectedZone = 7;
                openActivity(ActivityTSGroupingZones.class, zoneConfig);
                break;
            case R.id.button8Zones:
                ActivityTSGroupingZones.selectedZone = 8;
                openActivity(ActivityTSGroupingZones.class, zoneConfig);
                break;
            case R.id.button9Zones:
                ActivityTSGroupingZones.selectedZone = 9;
                openActivity(ActivityTSGroupingZones.class, zoneConfig);
                break;
            case R.id.button10Zones:
                ActivityTSGroupingZones.selectedZone = 10;
                openActivity(ActivityTSGroupingZones.class, zoneConfig);
                break;
            case R.id.buttonDoneNext:
                // Continue on to dealer PIN
                openActivity(ActivityTSDealerPIN.class, zoneConfig);
                break;
            case R.id.buttonBack:
                // Back goes to the screen that led here. Its flags make that screen start from the
                // highest entry.
                if (zoneConfig.numZonesWanted == 1) {
                    // Go back to the final zone naming page
                    zoneConfig.zoneNamesLowestFirst = false;
                    openActivity(ActivityTSZoneNames.class, zoneConfig);
                } else if (zoneConfig.numConstantZonesWanted >= 1) {
                    // Go back to the constant zones dialog which is where we pick highest first
                    zoneConfig.constantZonesLowestFirst = false;
                    openActivity(ActivityTSConstantZones.class, zoneConfig);
                } else {
                    // Go back to the how many constants page
                    openActivity(ActivityTSNumConstants.class, zoneConfig);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsmaingrouping_zones);

        // Invalid links are removed before the buttons are built, so the first refresh shows only
        // valid groups.
        zoneConfig = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);
        resetInvalidZones();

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
        // All ten buttons get the listener; the hidden ones receive no clicks.
        for (Integer ii = 1; ii <= 10; ii++) {
            zoneButtons[ii].setOnClickListener(this);
        }

        findViewById(R.id.buttonBack).setOnClickListener(this);
        doneButton = findViewById(R.id.buttonDoneNext);
        doneButton.setOnClickListener(this);

        refreshZoneButtons();

        TextView title = findViewById(R.id.txtTSTitleString);
        // Set after refreshZoneButtons, replacing any title from the layout.
        String namesString = "Zone Grouping (Choose primary)\nOr Next to skip";
        title.setText(namesString);
    }
}
