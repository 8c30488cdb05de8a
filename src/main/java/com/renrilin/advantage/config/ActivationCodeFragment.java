/*
 * Collects a four-character activation code twice and offers to send it only when both entries are
 * equal. The text watcher drives the steps. The first four characters are saved and the field is
 * cleared. The second four are compared, showing either a match panel or a fail panel. Button
 * clicks then send the code through AirconFunctions and move to advanced setup, restart entry
 * after a failure, clear the field, or go back. onResume resets the saved code and flag, so both
 * passes start again whenever the screen returns.
 */
package com.renrilin.advantage.config;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.BaseFragment;
import com.renrilin.advantage.aircon.AirconFunctions;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.myair5.R;

public class ActivationCodeFragment extends BaseFragment implements View.OnClickListener
{


    private EditText activationCodeInput;
    /**
     * Set once four characters have been typed the first time; the text watcher then treats the
     * next four characters as the confirming entry. onResume and the fail button set it back to
     * false.
     */
    private boolean firstCodeEntered;
    /**
     * Code from the first pass. The second pass is compared to it with equals, and it is the value
     * sent to the unit when the match button is pressed.
     */
    private String enteredCode;
    private Button clearButton;
    private LinearLayout codeFailLayout;
    private LinearLayout codesMatchLayout;
    private TextView instructionText;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.tsactivation2, container, false);

        Button button = v.findViewById(R.id.buttonBack);
        button.setOnClickListener(this);

        clearButton = v.findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);

        instructionText = v.findViewById(R.id.txtTSTitleString);
        instructionText.setText(R.string.tsActivationCodeInstructionString1); // Second pass will use the alternate string
        activationCodeInput = v.findViewById(R.id.activationCode);
        activationCodeInput.setTypeface(Typeface.MONOSPACE);
        activationCodeInput.setFocusable(true);
        activationCodeInput.setFocusableInTouchMode(true);

        codeFailLayout = v.findViewById(R.id.llCodeFail);
        // Both result panels start GONE. The text watcher later switches them to INVISIBLE, which
        // keeps their space, so the layout does not jump while typing.
        codeFailLayout.setVisibility(View.GONE);
        Button failButton = v.findViewById(R.id.buttonCodeFail);
        failButton.setOnClickListener(this);

        codesMatchLayout = v.findViewById(R.id.llCodesMatch);
        codesMatchLayout.setVisibility(View.GONE);
        Button matchButton = v.findViewById(R.id.buttonCodesMatch);
        matchButton.setOnClickListener(this);

        activationCodeInput.addTextChangedListener(new TextWatcher()
        {

            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            // Runs on every edit, including the ones this watcher makes itself with setText. Only
            // a text length of exactly 4 acts, so clearing to "" or typing the first three
            // characters just hides both panels.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // ignore replacements from the start that keep the length
                if ((start == 0) && (before == count))
                {
                    // This stops the setText(getText()) call in the match branch from re-entering
                    // the watcher, since replacing 4 characters with 4 from position 0 gives start
                    // 0, before 4, count 4.
                    return; // ignore
                }
                codeFailLayout.setVisibility(View.INVISIBLE);
                codesMatchLayout.setVisibility(View.INVISIBLE);
                Editable numberUser = activationCodeInput.getText();
                if (numberUser != null)
                {
                    String enteredText = numberUser.toString();

                    if (enteredText.length() == 4)
                    {
                        // 4 characters entered.
                        if (!firstCodeEntered)
                        {
                            // first entry
                            // 4 digits entered. Treat this as the initial entry

                            // save entered code
                            enteredCode = enteredText;
                            // The setText("") that follows re-enters this watcher with empty text,
                            // which only hides the panels; the user then types the confirming four
                            // characters.
                            firstCodeEntered = true;
                            // clear text to get second pass
                            activationCodeInput.setText("");
                            //update instruction text
                            instructionText.setText(R.string.tsActivationCodeInstructionString2); // Second pass will use the alternate string
                        }
                        else
                        {
                            // 2 nd entry.
                            if (enteredText.equals(enteredCode))
                            {
                                // codes match
                                // kill keyboard
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                // The keyboard is closed, and below, the clear button is hidden
                                // and disabled and the field is made unfocusable. A matched code
                                // can then no longer be edited, leaving the match and back
                                // buttons.
                                imm.hideSoftInputFromWindow(activationCodeInput.getWindowToken(), 0);
                                // set the final text
                                activationCodeInput.setText(activationCodeInput.getText());

                                clearButton.setVisibility(View.INVISIBLE);

                                // show user that codes match
                                codesMatchLayout.setVisibility(View.VISIBLE);
                                activationCodeInput.setFocusable(false);
                                clearButton.setEnabled(false);
                            }
                            else
                            {
                                // codes fail - show the failure
                                codeFailLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume starts a fresh two-pass entry and reopens the keyboard on the field.
        enteredCode = "";
        firstCodeEntered = false;
        activationCodeInput.setText("");

        activationCodeInput.setFocusable(true);
        activationCodeInput.setFocusableInTouchMode(true);
        activationCodeInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
        {

            imm.showSoftInput(activationCodeInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onClick(View view)
    {


        // May be null; each navigation below is skipped in that case.
        ActivityMain activityMain = ActivityMain.getInstance();

        // Handle Button Clicks
        switch (view.getId())
        {

            case R.id.buttonBack:
                if (activityMain != null)
                {
                    AppUtils.showMainMessage(activityMain, "FragmentTechSetupLaunch", 0);
                }
                break;


            case R.id.buttonCodesMatch:
                // The three logo PIN fields of the saved system are checked in order. If any
                // equals "MyPlace", the code goes through sendActivationWithTime with 90;
                // otherwise it goes through sendActivationCode. Both use the setNewCode action
                // with the first-pass code.
                synchronized (MasterStore.class)
                {
                    MasterStore masterStore = MasterStore.getInstance();

                    if (masterStore.masterData.system.logoPIN != null && masterStore.masterData.system.logoPIN.equals("MyPlace"))
                    {
                        AirconFunctions.sendActivationWithTime(getActivity(), enteredCode, AirconData.ActivationAction.setNewCode, 90);
                    }
                    else if (masterStore.masterData.system.myLightsLogoPIN != null && masterStore.masterData.system.myLightsLogoPIN.equals("MyPlace"))
                    {
                        AirconFunctions.sendActivationWithTime(getActivity(), enteredCode, AirconData.ActivationAction.setNewCode, 90);
                    }
                    else if (masterStore.masterData.system.myPlaceLogoPIN != null && masterStore.masterData.system.myPlaceLogoPIN.equals("MyPlace"))
                    {
                        AirconFunctions.sendActivationWithTime(getActivity(), enteredCode, AirconData.ActivationAction.setNewCode, 90);
                    }
                    else AirconFunctions.sendActivationCode(getActivity(), enteredCode, AirconData.ActivationAction.setNewCode);
                }


                // Navigation to advanced setup follows the send, whichever path was taken.
                if (activityMain != null)
                {
                    AppUtils.showMainMessage(activityMain, "FragmentAdvancedSetup", 0);
                }
                break;

            case R.id.buttonCodeFail:
                // Returns to the first pass: code and flag cleared, first instruction restored,
                // field emptied and fail panel hidden.
                enteredCode = "";
                firstCodeEntered = false;
                instructionText.setText(R.string.tsActivationCodeInstructionString1);
                activationCodeInput.setText("");
                codeFailLayout.setVisibility(View.GONE);
                break;

            case R.id.buttonClear:
                // Only empties the field. The saved first-pass code and flag stay, so clearing
                // during the second pass does not restart the entry.
                activationCodeInput.setText("");
                break;
        }
    }
}
