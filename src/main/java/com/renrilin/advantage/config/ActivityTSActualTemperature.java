/*
 * Setup wizard screen that chooses whether the measured temperature is shown. It reads the wizard
 * data from the intent, highlights the button matching showMeasuredTemp, and keeps the user's
 * choice in a pending flag. Only Done copies that flag into the data, sets the actual-temperature
 * operation and opens the sender screen; Back returns to the advanced menu without applying it.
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

public class ActivityTSActualTemperature extends ActivityTSBase {


    private Button enableButton;
    private Button disableButton;

    /**
     * Pending choice, seeded from setupData in onCreate and written back only on Done; static, so
     * it is shared across instances.
     */
    private static Boolean measuredTempEnabled;
    private static TsWizardData setupData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsactualtemperature);

        final Intent intent = getIntent();
        setupData = intent.getParcelableExtra(IntentActions.commissioningDataExtra);

        enableButton = findViewById(R.id.buttonActualTemperatureEnable);
        enableButton.setOnClickListener(this);
        disableButton = findViewById(R.id.buttonActualTemperatureDisable);
        disableButton.setOnClickListener(this);
        Button button = findViewById(R.id.buttonBack);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonDoneNext);
        button.setOnClickListener(this);

        measuredTempEnabled = setupData.showMeasuredTemp;
        // The selected option gets the plain as_button background and the other gets the dark grey
        // one; the click handlers below repaint the pair the same way.
        if (setupData.showMeasuredTemp) {
            disableButton.setBackgroundResource(R.drawable.as_button_dark_grey);
            enableButton.setBackgroundResource(R.drawable.as_button);
        } else {
            disableButton.setBackgroundResource(R.drawable.as_button);
            enableButton.setBackgroundResource(R.drawable.as_button_dark_grey);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                // Back forwards setupData untouched, so a toggled but unsaved choice is dropped.
                openActivity(ActivityTSAdvancedMenu.class, setupData);
                break;
            case R.id.buttonActualTemperatureDisable:
                measuredTempEnabled = false;
                enableButton.setBackgroundResource(R.drawable.as_button_dark_grey);
                disableButton.setBackgroundResource(R.drawable.as_button);
                break;
            case R.id.buttonActualTemperatureEnable:
                measuredTempEnabled = true;
                enableButton.setBackgroundResource(R.drawable.as_button);
                disableButton.setBackgroundResource(R.drawable.as_button_dark_grey);
                break;
            case R.id.buttonDoneNext:
                setupData.operationType = TsWizardData.OperationType.TS_ACTUAL_TEMPERATURE_STATE;
                setupData.showMeasuredTemp = measuredTempEnabled;
                openActivity(ActivityTSSender.class, setupData);
                break;
            default:
                break;
        }
    }
}
