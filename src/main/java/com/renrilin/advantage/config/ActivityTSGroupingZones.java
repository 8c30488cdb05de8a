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
 *
 * This activity is used to configure zone grouping. The initial screen allows the
 * user to select a zone and associate it with individual follower zones
 * 
 *
 */
public class ActivityTSGroupingZones extends ActivityTSBase {

	/**
	 * Static, replaced from the launching intent in each onCreate.
	 */
	private static TsWizardData zoneSettings;
	/**
	 * Working copy of zoneFollowing, indexed by zone number 1..10 with index 0 unused. Each value
	 * is the primary zone that zone follows, or 0 if it follows none.
	 */
	private final Integer[] followerZones = new Integer[11];
	private final Button[] zoneButtons = new Button[11];

	private static final String logTag = ActivityTSGroupingZones.class.getName();

	/**
	 * refreshZoneButtons disables every other zone once the selected zone has this many followers.
	 */
	public static final Integer maxFollowers = 2;

	/**
	 * Must be set to the primary zone before this activity starts. onClick unboxes it, and the
	 * title prints it.
	 */
	public static Integer selectedZone;

	private Button clearButton;

	/**
	 * This method sets the style of the buttons to either enabled/ selected or disabled depending on the which integer is used. 
	 * @param which integer value representing the zone number to be set
	 * @param isEnabled A boolean value is used to set the state 
	 */
	private void setButtonEnabled(int which, boolean isEnabled) {
		if (isEnabled) {
			zoneButtons[which].setSelected(true);
			zoneButtons[which].setTextColor(getResources().getColor(R.color.whiteplus));
			zoneButtons[which].setEnabled(true);
		} else {
			zoneButtons[which].setSelected(false);
			zoneButtons[which].setTextColor(getResources().getColor(R.color.grey));
			zoneButtons[which].setEnabled(false);
		}
	}

	/**
	 * the purpose of this method is to hide the first zone buttons for VAMs system
	 */
	private void hideUnavailableZones() {
		// With VAMS, buttons at indices 0 to 2 are hidden. The try keeps the loop going if a slot
		// holds no button.
		for (int which = 0; which < 10; which++) {
			if (AppUtils.isVams()) {
				if (which <= 2) {
					try {
						zoneButtons[which].setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Shows the VAMS constant-zone error. Only OK dismisses it, because touches outside are
	 * ignored.
	 */
	private void showClashDialog() {

		final Dialog dialog = new Dialog(this);

		// Remove title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.program_clash_dialog_layout);
		// make window background transparent

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// define the ok button & its action
		View ok = dialog.findViewById(R.id.buttonOK);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// flags and dims
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL;

		// set text here
		((TextView) dialog.findViewById(R.id.Message)).setText(getResources().getString(
				R.string.vams_error_constant));
		((TextView) dialog.findViewById(R.id.renameDescription)).setText(getResources().getString(
				R.string.vams_error_constant_desc));

		// The dialog is non-focusable while the activity's system UI visibility is copied onto it,
		// then made focusable again, so it opens with the same bar visibility as the screen
		// behind.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.getWindow()
				.getDecorView()
				.setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		// all here show the dialog
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * This method sets the state of the buttons in different cases
	 * @param which is the integer representing the zone number
	 * @param state is the integer that indicates the state of the button
	 */
	private void setZoneButtonState(int which, int state) {
		// State 0 is disabled grey, 1 is enabled white, and any other value marks the primary or
		// one of its followers in the fan colour and keeps it enabled.
		if (state == 0) {
			zoneButtons[which].setSelected(false);
			zoneButtons[which].setTextColor(getResources().getColor(R.color.grey));
			zoneButtons[which].setEnabled(false);
		} else if (state == 1) {
			zoneButtons[which].setSelected(true);
			zoneButtons[which].setTextColor(getResources().getColor(R.color.whiteplus));
			zoneButtons[which].setEnabled(true);
		} else { // State 2 - Selected Zone
			zoneButtons[which].setSelected(true);
			zoneButtons[which].setTextColor(getResources().getColor(R.color.fan));
			zoneButtons[which].setEnabled(true);
		}
	}

	/**
	 * This method is used to set the heading of the screen
	 * @param thisZoneNumber is the number of the zone shown in the heading. 
	 */
	private void setTitleForZone(Integer thisZoneNumber) {
		TextView zoneText;
		zoneText = ((TextView) findViewById(R.id.txtTSTitleString));
		// Example: selectedZone 3 gives "Z3 Grouping (choose follower, 2 MAX)".
		zoneText.setText("Z" + thisZoneNumber + " Grouping (choose follower, " + maxFollowers
				+ " MAX)");
	}

	/**
	 * This method refreshes the state of all zone buttons based on all the data that was populated
	 * In the dataset based on user activity. It enables and disables buttons based on the state of 
	 * each of the individual zone buttons and changes their label based on the constant, sensor 
	 * and follower / grouping status of the zones. 
	 */
	@SuppressWarnings("deprecation")
	void refreshZoneButtons() {

		Integer i, x, zoneNum, zonesInGroup = 0;
		String factoryText = "";

		// Only zones 1..numZonesWanted are shown; with 6 zones, buttons 7 to 10 are hidden.
		for (x = 10; x >= 1; x--) {
			if (x > zoneSettings.numZonesWanted) {
				zoneButtons[x].setVisibility(View.INVISIBLE);
			} else {
				zoneButtons[x].setVisibility(View.VISIBLE);
			}

		}

		// cycle through all buttons
		for (zoneNum = 1; zoneNum <= zoneSettings.numZonesWanted; zoneNum++) {

			// set zone enabled, then disable in sections below, unless an override is need
			setZoneButtonState(zoneNum, 1);

			// The label starts as, for example, "3. " plus the zone name; the markers below are
			// appended to it.
			factoryText = zoneNum + ". " + zoneSettings.zoneNames[zoneNum];

			// check for menu driven constants
			if (zoneSettings.constantZones[1] != 0 && zoneSettings.constantZones[1] == zoneNum
					|| zoneSettings.constantZones[2] != 0
					&& zoneSettings.constantZones[2] == zoneNum
					|| zoneSettings.constantZones[3] != 0
					&& zoneSettings.constantZones[3] == zoneNum) {
				// Constant zones, stored in constantZones slots 1 to 3 with 0 meaning empty, are
				// marked (c) and cannot be picked unless they are the primary being edited.
				factoryText = factoryText + " (c)";
				if (!zoneNum.equals(selectedZone)) {
					setZoneButtonState(zoneNum, 0);
				}
			}

			// check for menu driven sensors
			if (zoneSettings.zoneSensorType[zoneNum] != 0) {
				// Zones with a sensor are handled the same way, marked (s).
				factoryText = factoryText + " (s)";
				if (!zoneNum.equals(selectedZone)) {
					setZoneButtonState(zoneNum, 0);
				}
			}
			factoryText = factoryText + "\n";

			// handle followers
			for (i = 1; i <= zoneSettings.numZonesWanted; i++) {
				// Zone i follows this zone.
				if (followerZones[i].equals(zoneNum)) { // found the
														// zoneNum

					if (!zoneNum.equals(selectedZone)) { // not the
															// selected
															// zone
						factoryText = factoryText + "Z" + zoneNum + " Group Primary";
						// disable zone
						setZoneButtonState(zoneNum, 0);
						// This zone leads another group, so it is disabled and labelled once, and
						// counting stops.
						break;
					} else {
						// Counts the selected zone's followers for the maxFollowers check below.
						zonesInGroup++;
					}
				}

			}
			// The primary being edited is always highlighted, even if it is a constant or sensor
			// zone.
			if (zoneNum.equals(selectedZone)) { // the SelectedZone
				factoryText = factoryText + "Z" + zoneNum + " Group Primary";
				setZoneButtonState(zoneNum, 2);
			}

			// A follower of the selected zone stays enabled so it can be toggled off; followers of
			// other groups are disabled.
			if (followerZones[zoneNum] != 0) { // ie. This zone is a follower to
												// another zone
				if (followerZones[zoneNum].equals(selectedZone)) { // selected
																	// a
																	// follower
																	// zone.
					setZoneButtonState(zoneNum, 2);
				} else {
					setZoneButtonState(zoneNum, 0);
				}

				// Example: zone 5 following zone 2 gets the line "Z2 Group Follower".
				factoryText = factoryText + "Z" + followerZones[zoneNum] + " Group Follower";

			}

			zoneButtons[zoneNum].setText(factoryText);
		}

		// group is full: disable every zone that is neither the selected zone nor one of its followers
		if (zonesInGroup >= maxFollowers) {

			for (i = 1; i <= zoneSettings.numZonesWanted; i++) {
				// Example: primary 2 with followers 4 and 7; every zone except 2, 4 and 7 is
				// disabled, so the only change left is removing a follower.
				if (i != selectedZone.intValue() && !followerZones[i].equals(selectedZone)) {
					// disable this button
					setZoneButtonState(i, 0);
				}
			}
		}
	}

	/**
	 * Clears the selected look on all ten buttons, reshows the previous constant zone if it
	 * differs from the pressed one and is within numZonesWanted, selects the pressed button, then
	 * reapplies the VAMS hiding.
	 */
	void updateConstantZoneSelection(Integer oldConstantZone, Integer buttonPressed) {

		Integer i;
		// clear all buttons
		for (i = 1; i <= 10; i++) {
			zoneButtons[i].setSelected(false);
		}
		// handle deselect case - turn back on
		if (oldConstantZone != 0 && !oldConstantZone.equals(buttonPressed)
				&& oldConstantZone <= zoneSettings.numZonesWanted) {
			zoneButtons[oldConstantZone].setVisibility(View.VISIBLE);

		}

		zoneButtons[buttonPressed].setSelected(true);

		hideUnavailableZones();
	}

	/**
	 * This method contains the different cases of actions that could occur after user selects
	 * any of the zone buttons provided
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button1Zone:
			// Pressing the primary itself does nothing. Any other zone toggles between following
			// the selected zone and following none, then the buttons are redrawn. The same rule
			// applies to every zone button below.
			if (selectedZone != 1) {
				if (!followerZones[1].equals(selectedZone)) {
					followerZones[1] = selectedZone;
				} else {
					followerZones[1] = 0;
				}
				refreshZoneButtons();
			}
			break;
		case R.id.button2Zones:
			if (selectedZone != 2) {
				if (!followerZones[2].equals(selectedZone)) {
					followerZones[2] = selectedZone;
				} else {
					followerZones[2] = 0;
				}
				refreshZoneButtons();
			}
			break;
		case R.id.button3Zones:
			if (selectedZone != 3) {
				if (!followerZones[3].equals(selectedZone)) {
					followerZones[3] = selectedZone;
				} else {
					followerZones[3] = 0;
				}
				refreshZoneButtons();
			}
			break;
		case R.id.button4Zones:
			if (selectedZone != 4) {
				if (!followerZones[4].equals(selectedZone)) {
					followerZones[4] = selectedZone;
				} else {
					followerZones[4] = 0;
				}
				refreshZoneButtons();
			}
			break;
		case R.id.button5Zones:
			if (selectedZone != 5) {
				if (!followerZones[5].equals(selectedZone)) {
					followerZones[5] = selectedZone;
				} else {
					followerZones[5] = 0;
				}
				refreshZoneButtons();
			}
			break;
		case R.id.button6Zones:
			if (selectedZone != 6) {
				if (!followerZones[6].equals(selectedZone)) {
					followerZones[6] = selectedZone;
				} else {
					followerZones[6] = 0;
				}
				refreshZoneButtons();
			}
			break;
		case R.id.button7Zones:
			if (selectedZone != 7) {
				if (!followerZones[7].equals(selectedZone)) {
					followerZones[7] = selectedZone;
				} else {
					followerZones[7] = 0;
				}
				refreshZoneButtons();
			}
			break;
		case R.id.button8Zones:
			if (selectedZone != 8) {
				if (!followerZones[8].equals(selectedZone)) {
					followerZones[8] = selectedZone;
				} else {
					followerZones[8] = 0;
				}
				refreshZoneButtons();
			}
			break;
		case R.id.button9Zones:
			if (selectedZone != 9) {
				if (!followerZones[9].equals(selectedZone)) {
					followerZones[9] = selectedZone;
				} else {
					followerZones[9] = 0;
				}
				refreshZoneButtons();
			}
			break;
		case R.id.button10Zones:
			if (selectedZone != 10) {
				if (!followerZones[10].equals(selectedZone)) {
					followerZones[10] = selectedZone;
				} else {
					followerZones[10] = 0;
				}
				refreshZoneButtons();
			}
			break;
		case R.id.buttonBack:
			// Returns without copying followerZones, so edits made on this screen are discarded.
			openActivity(ActivityTSGroupingZonesMain.class, zoneSettings);

			break;
		case R.id.buttonClear:
			// This button commits the edits: followers 1..10 are written back into zoneFollowing
			// before returning.
			for (Integer i = 1; i <= 10; i++) {
				zoneSettings.zoneFollowing[i] = followerZones[i];
			}
			openActivity(ActivityTSGroupingZonesMain.class, zoneSettings);

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Integer y, i;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tsgrouping_zones);
		zoneSettings = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);
		zoneButtons[1] = (Button) findViewById(R.id.button1Zone);
		zoneButtons[2] = (Button) findViewById(R.id.button2Zones);
		zoneButtons[3] = (Button) findViewById(R.id.button3Zones);
		zoneButtons[4] = (Button) findViewById(R.id.button4Zones);
		zoneButtons[5] = (Button) findViewById(R.id.button5Zones);
		zoneButtons[6] = (Button) findViewById(R.id.button6Zones);
		zoneButtons[7] = (Button) findViewById(R.id.button7Zones);
		zoneButtons[8] = (Button) findViewById(R.id.button8Zones);
		zoneButtons[9] = (Button) findViewById(R.id.button9Zones);
		zoneButtons[10] = (Button) findViewById(R.id.button10Zones);
		for (i = 1; i <= 10; i++) {
			zoneButtons[i].setOnClickListener(this);
		}

		// back button
		Button btn = (Button) findViewById(R.id.buttonBack);
		btn.setOnClickListener(this);

		clearButton = (Button) findViewById(R.id.buttonClear);
		clearButton.setOnClickListener(this);

		// Edits work on this copy, so zoneSettings is unchanged until buttonClear commits them.
		for (y = 1; y <= 10; y++) {
			followerZones[y] = zoneSettings.zoneFollowing[y];
		}

		// Relies on selectedZone having been set by the caller.
		setTitleForZone(selectedZone);
		refreshZoneButtons();
	}
}
