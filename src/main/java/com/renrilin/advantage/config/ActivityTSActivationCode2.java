/*
 * Second activation-code screen: the user re-enters the four-character code, which is compared
 * with activationCode1 from the first screen. On a match it hides the keyboard, stores
 * activationCode2, and hides the field and the Clear button. It then shows a confirm panel whose
 * button marks the code enabled, sets the activation operation and hands the data to the sender
 * screen. On a mismatch a failure panel appears whose button wipes both codes and returns to the
 * first screen; Back also returns there but clears only the second code.
 */
package com.renrilin.advantage.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.AirconData;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

public class ActivityTSActivationCode2 extends ActivityTSBase {

    private EditText codeInput;
    /**
     * Static, so it is shared by every instance of this screen and replaced on each onCreate.
     */
    private static TsWizardData setupData;
    private Button clearButton;
    private LinearLayout codeFailLayout;
    private LinearLayout codesMatchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsactivation2);

        final Intent intent = getIntent();
        setupData = intent.getParcelableExtra(IntentActions.commissioningDataExtra);

        Button button = findViewById(R.id.buttonBack);
        button.setOnClickListener(this);

        clearButton = findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);

        codeInput = findViewById(R.id.activationCode);
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.setTypeface(Typeface.MONOSPACE);
        codeInput.requestFocus();

        codeFailLayout = findViewById(R.id.llCodeFail);
        codeFailLayout.setVisibility(View.GONE);
        button = findViewById(R.id.buttonCodeFail);
        button.setOnClickListener(this);

        codesMatchLayout = findViewById(R.id.llCodesMatch);
        codesMatchLayout.setVisibility(View.GONE);
        button = findViewById(R.id.buttonCodesMatch);
        button.setOnClickListener(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);

        TextWatcher tw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same guard as on the first screen: re-assigning the text after a match reports
                // start 0 with equal before and count and is dropped; otherwise it would re-run
                // this match branch recursively.
                if (start == 0 && before == count) return;   //avoid calling on re-entry
                // Each edit hides both result panels so a stale verdict does not stay on screen;
                // the check below shows at most one of them again.
                codeFailLayout.setVisibility(View.INVISIBLE);
                codesMatchLayout.setVisibility(View.INVISIBLE);

                Editable codeText = codeInput.getText();
                if (codeText == null) return;
                String code = codeText.toString();

                if (code.length() == 4) {

                    // String.equals is exact, so for example "12ab" does not match "12AB".
                    if(setupData.activationCode1.equals(codeInput.getText().toString())) {
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                        setupData.activationCode2 = code;
                        codeInput.setText(codeInput.getText());
                        clearButton.setVisibility(View.INVISIBLE);
                        codesMatchLayout.setVisibility(View.VISIBLE);
                        // After a match the field is made unfocusable and invisible and Clear is
                        // disabled, so the accepted code cannot be edited; only the panel buttons
                        // remain.
                        codeInput.setFocusable(false);
                        codeInput.setVisibility(View.INVISIBLE);
                        clearButton.setEnabled(false);
                    }
                    else
                        codeFailLayout.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        codeInput.addTextChangedListener(tw);

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                // Going back discards the second entry but keeps activationCode1 in the data
                // handed to the first screen.
                setupData.activationCode2 = "";
                openActivity(ActivityTSActivationCode1.class, setupData);
                break;
            case R.id.buttonClear:
                codeInput.setText("");
                break;
            case R.id.buttonCodesMatch:
                // The advanced menu disables its activation-code button whenever this status
                // differs from noCode, so setting codeEnabled here affects that menu if the data
                // returns to it.
                setupData.activationCodeStatus = AirconData.ActivationCodeStatus.codeEnabled;
                setupData.operationType = TsWizardData.OperationType.TS_ACTIVATION;
                openActivity(ActivityTSSender.class, setupData);
                break;
            case R.id.buttonCodeFail:
                // A mismatch resets both codes so the first screen starts the entry over from
                // empty.
                codeInput.setText("");
                setupData.activationCode1 = "";
                setupData.activationCode2 = "";

                openActivity(ActivityTSActivationCode1.class, setupData);
                break;
            default:
                break;
        }
    }

}
