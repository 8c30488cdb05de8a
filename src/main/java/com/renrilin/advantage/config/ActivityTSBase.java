/*
 * Shared base for the setup wizard screens: it hands the wizard's TsWizardData from screen to
 * screen as a parcelable intent extra and sends the back key to the home screen. Subclasses call
 * openActivity, which starts the target and finishes the current screen, so normally only one
 * wizard screen is kept at a time.
 */
package com.renrilin.advantage.config;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.TsWizardData;

class ActivityTSBase extends Activity implements View.OnClickListener {
    // Intent extra keys
    public static final String demoModeExtra = "DEMO_MODE";
    public static final String developerModeExtra = "DEVELOPER_MODE";

    public static void startActivityWithData(final Activity from,
                                             final Class<?> target,
                                             final TsWizardData data) {
        final Intent intent = new Intent(from, target);
        intent.putExtra(IntentActions.commissioningDataExtra, data);
        // CLEAR_TOP reuses an instance of the target already in the task and closes the screens
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
        from.finish();
    }

    void openActivity(final Class<?> target, final TsWizardData data) {
        startActivityWithData(this, target, data);
    }

    @Override
    public void onClick(final View view) {
    }

    @Override
    public void onBackPressed() {
        // navigate back to the home screen
        final Intent intent = new Intent(this, ActivityMain.class);
        if (AppUtils.isDemo()) {
            intent.putExtra(ActivityTSBase.demoModeExtra, "true");
        }
        startActivity(intent);
        finish();
    }
}
