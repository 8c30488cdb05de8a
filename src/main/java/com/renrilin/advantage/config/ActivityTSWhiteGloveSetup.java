/*
 * Wizard screen with one action, resetting the white-glove notice count. Clear writes 3 through
 * SharedPreferencesStore and returns to the launch screen; Back returns there without writing, and
 * both paths pass the wizard data along unchanged and finish this screen.
 */
package com.renrilin.advantage.config;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

public class ActivityTSWhiteGloveSetup extends ActivityTSBase {

    /**
     * Static and replaced on each onCreate; this screen only passes it on.
     */
    private static TsWizardData tsData;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tswhiteglove_menu);

        tsData = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        Button btn = findViewById(R.id.buttonClearWhiteGlove);
        btn.setOnClickListener(ActivityTSWhiteGloveSetup.this);
        btn = findViewById(R.id.buttonBack);
        btn.setOnClickListener(ActivityTSWhiteGloveSetup.this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.buttonClearWhiteGlove:
                // The value 3 is written as given; this screen never reads it.
                SharedPreferencesStore.setWhiteGloveNoticeCount(this, 3);
                openActivity(ActivityTSLaunch.class, tsData);
                break;
            case R.id.buttonBack:
                // go back to the start
                openActivity(ActivityTSLaunch.class, tsData);
                break;
        }
    }
}
