/*
 * Advanced menu of the setup wizard: it reads the wizard data from the intent and routes each
 * sub-menu button to its screen, forwarding the same data, while Back goes to the launch screen.
 * In onCreate it decides which entries appear. Temperature sensors shows only outside zone10
 * packages when the stored aircon's cbType is not 2. Fresh air shows only outside zone10 packages
 * when not VAMS, and VAMS detection mode only on VAMS. The activation-code entry is disabled and
 * relabelled when the data's activation status is anything but noCode.
 */
package com.renrilin.advantage.config;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.MyApp;
import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.myair5.R;

public class ActivityTSAdvancedMenu extends ActivityTSBase {

    /**
     * Static, shared by all instances and replaced on each onCreate.
     */
    private static TsWizardData setupData;

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                openActivity(ActivityTSLaunch.class, setupData);
                break;
            case R.id.buttonActivationCode:
                openActivity(ActivityTSActivationCode1.class, setupData);
                break;
            case R.id.buttonFreshAir:
                openActivity(ActivityTSFreshAir.class, setupData);
                break;
            case R.id.buttonTemperatureSensors:
                openActivity(ActivityTSTemperatureSensors.class, setupData);
                break;
            case R.id.buttonBalanceZones:
                openActivity(ActivityTSBalanceZones.class, setupData);
                break;
            case R.id.buttonVamsDetectionMode:
                openActivity(ActivityTSVamsDetectionMode.class, setupData);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsadvanced_menu);

        final Intent intent = getIntent();
        setupData = intent.getParcelableExtra(IntentActions.commissioningDataExtra);

        Button activationCodeButton = findViewById(R.id.buttonActivationCode);
        activationCodeButton.setOnClickListener(this);
        Button button = findViewById(R.id.buttonBalanceZones);
        button.setOnClickListener(this);

        // Local copy shadows the static field so the checks below use the value just read from
        // this intent.
        final TsWizardData setupData = ActivityTSAdvancedMenu.setupData;

        // hidden for "zone10" screens and for control box type 2
        button = findViewById(R.id.buttonTemperatureSensors);
            Integer cbType;
            // Reads the aircon from MasterStore while holding the MasterStore class lock; a
            // missing aircon leaves cbType null, which counts as not type 2.
            synchronized (MasterStore.class) {
                AirconData aircon = MasterStore.getInstance().getAircon();
            if (aircon != null)
                cbType = aircon.info.cbType;
            else
                    cbType = null;
                }
            // For example, a package name without zone10 with cbType 3 or null shows the button,
            // while cbType 2 hides it.
            if (!MyApp.getPackageName2().contains("zone10") && !(cbType != null && cbType == 2)) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
        else
            button.setVisibility(View.GONE);

        button = findViewById(R.id.buttonBack);
        button.setOnClickListener(this);
        button = findViewById(R.id.buttonFreshAir);
        // Hidden with GONE and given no listener for zone10 packages or VAMS.
        if (!MyApp.getPackageName2().contains("zone10") && !AppUtils.isVams()) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
        else
            button.setVisibility(View.GONE);

        button = findViewById(R.id.buttonVamsDetectionMode);
        if (AppUtils.isVams()) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
        else
            button.setVisibility(View.GONE);

        //disable activation code button if it is already set
        if (setupData != null && (setupData.activationCodeStatus != AirconData.ActivationCodeStatus.noCode)) {
            // Null data skips this block and leaves the button enabled; setSelected gives it the
            // selected look.
            activationCodeButton.setEnabled(false);
            activationCodeButton.setSelected(true);
            activationCodeButton.setText(getString(R.string.tsActivationAlreadySet));
        }
    }

}
