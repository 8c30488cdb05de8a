/*
 * Gates the rest of the wizard behind a dealer password typed into a single field. onCreate
 * registers this class as both editor-action listener and text watcher on the field, so every
 * change reaches onTextChanged. Once the text reaches the required length, six characters for
 * anywAiR builds and five otherwise, it is compared with the dealer_password string resource. A
 * match renews the expiry date through AppUtils and opens ActivityTSLaunch, while a miss clears
 * the field. The back button returns to ActivityMain, carrying demo or developer mode along.
 */
package com.renrilin.advantage.config;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

public class ActivityTSPassword extends ActivityTSBase implements TextView.OnEditorActionListener, TextWatcher {
    private EditText passwordField;
    /**
     * Static, holding the wizard data from the latest onCreate; here it is only read, for the
     * developer mode flag and to pass on to ActivityTSLaunch.
     */
    private static TsWizardData setupData;

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                passwordField.setText("");
                final Intent intent = new Intent(this, ActivityMain.class);

                // Pass demo or developer mode on to the main activity
                if (AppUtils.isDemo()) {
                    intent.putExtra("DEMO_MODE", "true");
                } else if (setupData.devMode){
                    intent.putExtra("DEVELOPER_MODE", "true");
                }
                startActivity(intent);
                // Finished so this screen is not left on the back stack behind ActivityMain.
                this.finish();
                break;
            case R.id.buttonClear:
                passwordField.setText("");
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tspassword);
        setupData = getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        // Get a reference to the password field and setup its action listener.
        passwordField = this.findViewById(R.id.dealerPassword);
        // The back and clear buttons are wired only when the password field exists in the loaded
        // layout.
        if (passwordField != null) {
            passwordField.setFocusable(true);
            passwordField.setFocusableInTouchMode(true);
            passwordField.requestFocus();
            passwordField.setOnEditorActionListener(this);
            passwordField.addTextChangedListener(this);

            this.findViewById(R.id.buttonBack).setOnClickListener(this);
            this.findViewById(R.id.buttonClear).setOnClickListener(this);
        }

        // btnBack is a separate view from buttonBack and runs the default back handling instead of
        // opening ActivityMain.
        Button back = this.findViewById(R.id.btnBack);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityTSPassword.this.onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Pressing done only clears the field.
            passwordField.setText("");
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
        // If the user blanks out the password fields start before and count will all be 0
        if (start == 0 && before == count) {
            // The same test catches the callback raised by setText(password) below: replacing five
            // characters with the same five gives start 0, before 5 and count 5, so the method
            // returns instead of checking the password a second time.
            return;
        }

        final Editable passwordText = passwordField.getText();
        final String password;
        if (passwordText != null) {
            password = passwordText.toString();
        } else {
            password = "";
        }
        // When they've entered a full password...
        if (AppUtils.isAnywair()) {
            // Example: the sixth character triggers the check; with fewer characters nothing
            // happens and typing simply continues.
            if (password.length() == 6) {
                passwordField.setText(password);
                passwordField.requestFocus();
                passwordField.setSelection(6);
                // A wrong entry is wiped so the installer types the whole password again from the
                // start.
                if (password.equals(this.getResources().getString(R.string.dealer_password))) {

                    AppUtils.updateExpiryDate(this);
                    returnToLaunch();
                } else {
                    passwordField.setText("");
                }
            }

        } else {
            // Same steps as the anywAiR branch, with a five character length.
            if (password.length() == 5) {
                passwordField.setText(password);
                passwordField.requestFocus();
                passwordField.setSelection(5);
                if (password.equals(this.getResources().getString(R.string.dealer_password))) {
                    // Update expiry date
                    AppUtils.updateExpiryDate(this);
                    returnToLaunch();
                } else {
                    passwordField.setText("");
                }
            }
        }
    }

    /**
     * Hands the wizard data on unchanged through openActivity.
     */
    private void returnToLaunch() {
        openActivity(ActivityTSLaunch.class, setupData);
    }

    @Override
    public void afterTextChanged(final Editable sequence) {
    }

}
