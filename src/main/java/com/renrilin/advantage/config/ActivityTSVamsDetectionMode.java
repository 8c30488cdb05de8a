/*
 * Wizard screen that lets the installer choose between two VAMS detection modes. onCreate reads
 * the current mode from UartHelper.vamsDetectionMode and highlights the matching button; taps on
 * the two mode buttons only change the highlight and the pending detectionMode. Done stores the
 * pending mode in shared preferences and UartHelper before returning to the advanced menu, while
 * Back returns without storing anything.
 */
package com.renrilin.advantage.config;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;
import com.renrilin.advantage.uart.UartHelper;

/**
 * Activity for select Vams detection mode activity.
 */
public class ActivityTSVamsDetectionMode extends ActivityTSBase {

    /**
     * Pending choice, written out only by Done.
     */
    private int detectionMode;

    private Button modeButton1;
    private Button modeButton2;

    private static TsWizardData tsData;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tsvamsdetectionmode);

        // Kept only so it can be handed back to the advanced menu.
        tsData = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        modeButton1 = findViewById(R.id.buttonDetectionMode1);
        modeButton1.setOnClickListener(ActivityTSVamsDetectionMode.this);
        modeButton2 = findViewById(R.id.buttonDetectionMode2);
        modeButton2.setOnClickListener(ActivityTSVamsDetectionMode.this);

        Button btn = findViewById(R.id.buttonBack);
        btn.setOnClickListener(ActivityTSVamsDetectionMode.this);
        btn = findViewById(R.id.buttonDoneNext);
        btn.setOnClickListener(ActivityTSVamsDetectionMode.this);
        int mode = UartHelper.vamsDetectionMode.get();
        // Only 2 highlights the second button; any other value highlights the first but is kept as
        // read in detectionMode, so Done without a tap writes that same value back.
        if (mode == 2) {
            modeButton2.setBackgroundResource(R.drawable.as_button);
            modeButton1.setBackgroundResource(R.drawable.as_button_dark_grey);
        } else {
            modeButton2.setBackgroundResource(R.drawable.as_button_dark_grey);
            modeButton1.setBackgroundResource(R.drawable.as_button);
        }
        detectionMode = mode;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                openActivity(ActivityTSAdvancedMenu.class, tsData);
                break;
            case R.id.buttonDoneNext:
                // Both the stored setting and the live UartHelper value are updated from the same
                // pending choice.
                SharedPreferencesStore.setVamsOperationMode(this, detectionMode);
                UartHelper.vamsDetectionMode.set(detectionMode);
                Log.d("TsVamsDetectionMode", "OnClick - Detection mode set to : " + detectionMode);
                openActivity(ActivityTSAdvancedMenu.class, tsData);
                break;
            case R.id.buttonDetectionMode1:
                modeButton1.setBackgroundResource(R.drawable.as_button);
                modeButton2.setBackgroundResource(R.drawable.as_button_dark_grey);
                detectionMode = 1;
                break;
            case R.id.buttonDetectionMode2:
                modeButton1.setBackgroundResource(R.drawable.as_button_dark_grey);
                modeButton2.setBackgroundResource(R.drawable.as_button);
                detectionMode = 2;
                break;
        }
    }
}
