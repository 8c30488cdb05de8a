/*
 * Lets the user enable or disable fresh air as a step of the commissioning wizard. onCreate reads
 * TsWizardData from the intent into a static field, copies its freshAirState into freshAirMode and
 * highlights the matching button. The Enable and Disable buttons change only the pending mode and
 * the button backgrounds, except that Enable also caps numZonesWanted in the shared data at once.
 * Done writes the mode into the data, tags it TS_FRESHAIR_STATE and forwards it to
 * ActivityTSSender. Back returns to ActivityTSAdvancedMenu without writing the mode.
 */
package com.renrilin.advantage.config;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.AirconData.FreshAirStatus;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.data.TsWizardData.OperationType;
import com.renrilin.advantage.myair5.R;

public class ActivityTSFreshAir extends ActivityTSBase {

	private Button enableButton, disableButton;
	private static TsWizardData sharedSettings;
	/**
	 * The pending choice: none means disabled and off means enabled. It is copied into the data
	 * only when Done is pressed.
	 */
	private static AirconData.FreshAirStatus freshAirMode;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.buttonFreshAirDisable:
			freshAirMode = FreshAirStatus.none;
			enableButton.setBackgroundResource(R.drawable.as_button_dark_grey);
			disableButton.setBackgroundResource(R.drawable.as_button);
			break;
		case R.id.buttonFreshAirEnable:
			freshAirMode = FreshAirStatus.off;
			enableButton.setBackgroundResource(R.drawable.as_button);
			disableButton.setBackgroundResource(R.drawable.as_button_dark_grey);

			// With fresh air enabled, at most 8 zones can be configured
			if (sharedSettings.numZonesWanted > 8) {
				// The cap is written to the shared data at click time, so Back still carries it:
				// 10 zones become 8.
				sharedSettings.numZonesWanted = 8;
			}

			break;

		case R.id.buttonDoneNext:

			// Any status other than none counts as enabled here, so the follower entries of zones
			// 9 and 10 are zeroed.
			if (freshAirMode != FreshAirStatus.none) {
				// Fresh air is enabled, so clear the follower settings of zones 9 and 10.
				sharedSettings.zoneFollowing[9] = 0;
				sharedSettings.zoneFollowing[10]= 0;
			}
			sharedSettings.operationType = OperationType.TS_FRESHAIR_STATE;
			sharedSettings.freshAirState = freshAirMode;

			openActivity(ActivityTSSender.class, sharedSettings);
			break;

		case R.id.buttonBack:
			openActivity(ActivityTSAdvancedMenu.class, sharedSettings);
			// Reset after launching; because the field is static, the next onCreate reloads it
			// from the parcel anyway.
			freshAirMode = FreshAirStatus.none;

			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tsfreshair);

		sharedSettings = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

		// enable Button
		enableButton = (Button) findViewById(R.id.buttonFreshAirEnable);
		enableButton.setOnClickListener(this);
		// disable button
		disableButton = (Button) findViewById(R.id.buttonFreshAirDisable);
		disableButton.setOnClickListener(this);
		// back button
		Button btn = (Button) findViewById(R.id.buttonBack);
		btn.setOnClickListener(this);
		// Done/Next button
		btn = (Button) findViewById(R.id.buttonDoneNext);
		btn.setOnClickListener(this);
		// All buttons sorted out.

		freshAirMode = sharedSettings.freshAirState;
		
		// The as_button background marks the active choice and the dark grey one marks the
		// inactive choice, the same pairing onClick uses.
		if (freshAirMode == FreshAirStatus.none) {
			disableButton.setBackgroundResource(R.drawable.as_button);
			enableButton.setBackgroundResource(R.drawable.as_button_dark_grey);
		} else {
			disableButton.setBackgroundResource(R.drawable.as_button_dark_grey);
			enableButton.setBackgroundResource(R.drawable.as_button);
		}
	}
}
