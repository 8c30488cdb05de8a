/*
 * Wizard screen for naming zones one at a time in a single text field. onCreate opens the keyboard
 * and starts at zone 1 or at the last zone, depending on zoneNamesLowestFirst. showZone loads a
 * zone into the field and title, and saveZoneNameAndAdvance, reached from Done or the keyboard's
 * done action, stores the text and moves up one zone. After the last zone the data goes to the
 * constant-zone count screen, or to the dealer PIN screen when no zones are wanted; Back steps
 * down one zone and, from zone 1, leaves for the zone-count screen.
 */
package com.renrilin.advantage.config;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

public class ActivityTSZoneNames extends ActivityTSBase {

    private EditText zoneNameField;

    /**
     * The zone currently in the field, from 1 to numZonesWanted; showZone keeps it in step with
     * the text.
     */
    private Integer zoneNumber;

    private static TsWizardData tsData;

    private TextView titleView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // show the keyboard straight away
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        setContentView(R.layout.tszone_names);

        tsData = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        Button btn = findViewById(R.id.buttonBack);
        btn.setOnClickListener(ActivityTSZoneNames.this);
        btn = findViewById(R.id.buttonDoneNext);
        btn.setOnClickListener(ActivityTSZoneNames.this);
        btn = findViewById(R.id.buttonClear);
        btn.setOnClickListener(ActivityTSZoneNames.this);

        zoneNameField = findViewById(R.id.tsZoneName);
        zoneNameField
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(final TextView v,
                                                  final int actionId, final KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            ActivityTSZoneNames.this.saveZoneNameAndAdvance();
                        }
                        // Returning false lets the editor also run its default handling of the
                        // action.
                        return false;
                    }
                });

        titleView = findViewById(R.id.txtTSTitleString);

        // makes the cursor appear straight away using soft input
        zoneNameField.setFocusable(true);
        zoneNameField.setFocusableInTouchMode(true);
        zoneNameField.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(zoneNameField, InputMethodManager.SHOW_IMPLICIT);

        // start from the first or the last zone
        if (ActivityTSZoneNames.tsData.zoneNamesLowestFirst) {
            // False, as set by Back on ActivityTSNumConstants2, resumes at the last zone.
            this.zoneNumber = 1;
        } else {
            this.zoneNumber = ActivityTSZoneNames.tsData.numZonesWanted;
        }
        showZone(this.zoneNumber);
    }

    private void saveZoneNameAndAdvance() {
        // Grab the text from the edittext
        final Editable zoneNameEdit = zoneNameField.getText();
        String zoneName = null;
        if (zoneNameEdit != null) {
            zoneName = zoneNameEdit.toString();
        }
        // Empty text keeps the stored name, so a zone left blank keeps its default such as "ZONE
        // 3", and Clear followed by Done does not erase a saved name.
        if (zoneName != null && !zoneName.isEmpty()) {
            ActivityTSZoneNames.tsData.zoneNames[this.zoneNumber] = zoneName;
        }
        if ((this.zoneNumber < ActivityTSZoneNames.tsData.numZonesWanted)) {
            showZone(this.zoneNumber + 1);
            zoneNameField.requestFocus();
            // The keyboard request is delayed 50 ms, until after the field has been refilled and
            // refocused.
            zoneNameField.postDelayed(new Runnable() {
                public void run() {
                    // show the cursor
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(zoneNameField, 0);
                }
            }, 50);

        } else {
            // reached the end, move to the number of constants unless there are no zones
            if (ActivityTSZoneNames.tsData.numZonesWanted == 0) {
                // no zones then no constant zones
                ActivityTSZoneNames.tsData.numConstantZonesWanted = 0;
                openActivity(ActivityTSDealerPIN.class, tsData);
            } else {
                openActivity(ActivityTSNumConstants.class, tsData);
            }

        }
    }

    /**
     * Sets zoneNumber first, so later Back and save calls act on the zone now shown.
     */
    private void showZone(final Integer zoneNum) {
        this.zoneNumber = zoneNum;
        // For zone 3 the default is "ZONE 3"; a stored name equal to it is shown as an empty
        // field, so the installer starts from a blank entry.
        final String defaultZoneName = "ZONE " + this.zoneNumber.toString();
        if (ActivityTSZoneNames.tsData.zoneNames[this.zoneNumber].equals(defaultZoneName)) {
            // default name shows as an empty field
            zoneNameField.setText("");
        } else {
            zoneNameField.setText(ActivityTSZoneNames.tsData.zoneNames[this.zoneNumber], TextView.BufferType.EDITABLE);
        }
        final Editable zoneNameEdit = zoneNameField.getText();
        // Selecting all of a real name lets the first keystroke replace it.
        if (zoneNameEdit != null && !zoneNameEdit.toString().isEmpty()) {
            zoneNameField.selectAll();
        }
        titleView.setText(getResources().getString(R.string.tsZoneNameInstructionString) + " " + this.zoneNumber.toString());
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.buttonDoneNext:
                saveZoneNameAndAdvance();
                break;
            case R.id.buttonBack:
                // if not first zone name go back to previous
                if (this.zoneNumber > 1) {
                    showZone(this.zoneNumber - 1);
                } else {
                    // go back to previous screen
                    openActivity(ActivityTSNumZones.class, tsData);
                }
                break;
            case R.id.buttonClear:
                zoneNameField.setText("");
                break;
        }
    }
}
