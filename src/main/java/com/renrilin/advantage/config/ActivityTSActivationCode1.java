/*
 * First of two activation-code screens in the setup wizard. It reads the wizard data from the
 * launching intent and shows the keyboard on a monospace code field. As soon as the field holds
 * exactly four characters, it stores them as activationCode1 and opens the second screen with the
 * same data. Back returns to the advanced menu with the data unchanged, and Clear empties the
 * field.
 */
package com.renrilin.advantage.config;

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

import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

public class ActivityTSActivationCode1 extends ActivityTSBase {

    private EditText codeInput;
    /**
     * Static, so it is shared by every instance of this screen and replaced on each onCreate from
     * the intent extra.
     */
    private static TsWizardData setupData;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                openActivity(ActivityTSAdvancedMenu.class, setupData);
                break;
            case R.id.buttonClear:
                codeInput.setText("");
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsactivation1);

        final Intent intent = getIntent();
        setupData = intent.getParcelableExtra(IntentActions.commissioningDataExtra);

        Button button = findViewById(R.id.buttonBack);
        button.setOnClickListener(this);
        codeInput = findViewById(R.id.activationCode);
        codeInput.setFocusable(true);
        codeInput.setTypeface(Typeface.MONOSPACE);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops callbacks where the text is replaced from position 0 by text of equal
                // length. Re-assigning a four-character code below arrives as start 0, before 4,
                // count 4 while setText is still running; without this check that call would set
                // the text again and recurse without end.
                if (start == 0 && before == count) return;   //avoid calling on re-entry
                Editable codeText = codeInput.getText();
                if (codeText == null) return;
                String code = codeText.toString();

                if (code.length() == 4) {
                    codeInput.setText(codeInput.getText());
                    proceedToConfirm(code);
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

        button = findViewById(R.id.buttonClear);
        button.setOnClickListener(this);

    }

    private void proceedToConfirm(String code) {
        // The second screen compares its entry against this value.
        setupData.activationCode1 = code;
        openActivity(ActivityTSActivationCode2.class, setupData);
    }

}
