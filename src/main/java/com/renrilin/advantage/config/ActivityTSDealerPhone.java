/*
 * Runs the dealer phone number step of the commissioning wizard. onCreate reads the TsWizardData
 * parcel from the launching intent into a static field and wires the Clear, Back and Done buttons
 * to onClick. onResume then fills the text field, using the stored number if there is one and
 * otherwise the number ApiClient returns for dealerLogoNumber. Done saves the text, tags the data
 * TS_WIZARD and passes it to ActivityTSSender. Back returns to ActivityTSDealerPIN with the data
 * as received. onResume and onClick rely on onCreate having set sharedSettings and phoneInput
 * first.
 */
package com.renrilin.advantage.config;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.renrilin.advantage.ApiClient;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.data.TsWizardData.OperationType;
import com.renrilin.advantage.myair5.R;

public class ActivityTSDealerPhone extends ActivityTSBase {

	private EditText phoneInput;
	/**
	 * Static, so it holds whatever parcel the latest onCreate received; onClick and onResume both
	 * read it.
	 */
	private static TsWizardData sharedSettings;

	@Override
	public void onClick(View v) {

		Editable s;
		// Starts as an empty string, so a null Editable stores "" rather than null.
		String strPhoneNumber = "" ; 

		switch (v.getId()) {

		case R.id.buttonDoneNext:
			s = phoneInput.getText();
			if (s != null) {
				strPhoneNumber = s.toString();
			}

			if (phoneInput != null)
				sharedSettings.dealerPhoneNumber = strPhoneNumber;
			// Set on every Done press, so the sender screen always receives this tag from this
			// step.
			sharedSettings.operationType = OperationType.TS_WIZARD;

			openActivity(ActivityTSSender.class, sharedSettings);

			break;

		case R.id.buttonBack:
			openActivity(ActivityTSDealerPIN.class, sharedSettings);

			break;
		case R.id.buttonClear:
			phoneInput.setText("");

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tsdealer_phone);

		sharedSettings = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

		phoneInput = (EditText) findViewById(R.id.dealerPhoneNumber);

		// clear button
		Button btClear = (Button) findViewById(R.id.buttonClear);
		btClear.setOnClickListener(this);

		// back button
		Button btn = (Button) findViewById(R.id.buttonBack);
		btn.setOnClickListener(this);

		// Done/Next button
		btn = (Button) findViewById(R.id.buttonDoneNext);
		btn.setOnClickListener(this);


	}

	@Override
	protected void onResume() {
		super.onResume();

		phoneInput.setFocusable(true);
		phoneInput.setFocusableInTouchMode(true);

		ApiClient apiClient = ApiClient.sharedInstance();
		
		// Here we check if the user has previously entered a dealer number manually and attempt to load that or
		// load the main dealer number to display on the screen.
		if (sharedSettings.dealerPhoneNumber != null) {
			// An empty stored number counts as not entered and takes the same lookup as null, so
			// "" leads to phoneNumberFor(dealerLogoNumber).
			if (sharedSettings.dealerPhoneNumber.isEmpty()) {
				String dealerPhoneNumber;
				dealerPhoneNumber = apiClient.phoneNumberFor(sharedSettings.dealerLogoNumber);
				phoneInput.setText(dealerPhoneNumber);
			} else {
				phoneInput.setText(sharedSettings.dealerPhoneNumber);
			}
		} else {
			String dealerPhoneNumber;
			dealerPhoneNumber = apiClient.phoneNumberFor(sharedSettings.dealerLogoNumber);
			phoneInput.setText(dealerPhoneNumber);
		}

		phoneInput.requestFocus();
		// Selecting the prefilled number lets the first keystroke replace it whole.
		phoneInput.selectAll();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// SHOW_IMPLICIT asks for the soft keyboard without forcing it, after focus has been given
		// to the field.
		imm.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);

	}

}
