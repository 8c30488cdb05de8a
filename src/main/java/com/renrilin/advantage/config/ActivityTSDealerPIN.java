/*
 * Lets the installer enter a four-character dealer PIN, show that dealer's logo, and store the PIN
 * and the dealer phone number in the wizard data. Each time the text reaches four characters, the
 * text watcher starts an RxJava lookup through DealerRepository and applies the PIN. When the
 * lookup ends, on success or error, the logo and phone number are refreshed from whatever
 * dealerInfo then holds. The logo comes from DealerLogoLoader when the lookup returned a code and
 * a hash, and otherwise from a bundled resource matched by the PIN text. Next normalises the logo
 * number and moves to ActivityTSSender, Back returns to the screen that led here, and onDestroy
 * disposes any pending lookup.
 */
package com.renrilin.advantage.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.aircon.AirconFunctions;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.dealer.DealerInfo;
import com.renrilin.advantage.dealer.DealerLogoLoader;
import com.renrilin.advantage.dealer.DealerRepository;
import com.renrilin.advantage.libraryairconlightjson.CommonFuncs;
import com.renrilin.advantage.myair5.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

public class ActivityTSDealerPIN extends ActivityTSBase implements TextView.OnEditorActionListener {

    private static TsWizardData wizardData;
    private Button nextButton;
    private EditText pinEditText;
    /**
     * The logo number held in the wizard data on entry, before any edit. Next uses it to keep a
     * null logo number when it was "MyPlace".
     */
    private String savedDealerPin;
    private ImageView logoImageView;
    private ProgressBar logoProgressBar;
    private DealerInfo dealerInfo = null;
    /**
     * Created in onCreate and must exist before fetchDealerInfo runs. It holds at most the current
     * lookup, because each fetch clears it first.
     */
    private CompositeDisposable requestDisposable;
    private DealerRepository dealerRepository;

    /**
     * Called when the fetch-dealer-info fetch finishes (success or failure).
     * Runs on the main thread via observeOn(mainThread()).
     * Updates the logo and the phone number.
     */
    private void updateDealerViews() {
        loadDealerLogo();
        storePhoneNumber();
    }

    /**
     * Success handler of the lookup. It runs on the main thread before doFinally refreshes the
     * views.
     */
    private void storeDealerInfo(DealerInfo info) throws Exception {
        dealerInfo = info;
    }

    private static void logFetchError(Throwable e) throws Exception {
        Timber.e(e, "Error fetching dealer info");
    }

    /**
     * Progress callback passed to DealerLogoLoader: it shows the spinner while loading and hides
     * it afterwards. It returns null as the Kotlin Unit result that the callback type expects.
     */
    private Unit setLogoLoading(Boolean loading) {
        if (loading) {
            logoProgressBar.setVisibility(View.VISIBLE);
        } else {
            logoProgressBar.setVisibility(View.GONE);
        }
        return null;
    }

    private void applyDealerPin(String enteredPin) {
        final String dealerLogoPin;
        // Maps the entry to the stored logo number: "0971" is stored as "MyPlace", "MyPlace"
        // clears it to null, and any other text is stored as typed.
        if (enteredPin.equals("0971")) {
            dealerLogoPin = "MyPlace";
        } else if (enteredPin.equals("MyPlace")) {
            dealerLogoPin = null;
        } else {
            dealerLogoPin = enteredPin;
        }
        wizardData.dealerLogoNumber = dealerLogoPin;
        // Rewrites and selects the text so the next keystroke replaces the whole PIN. Empty text
        // and "MyPlace" are left alone.
        if (!(enteredPin.isEmpty() || enteredPin.equals("MyPlace"))) {
            pinEditText.setText(enteredPin);
            pinEditText.selectAll();
        }
    }

    /**
     * Results are delivered on the main thread. updateDealerViews runs in doFinally, so the views
     * refresh after both success and error. On error, dealerInfo stays null for this PIN.
     */
    private void fetchDealerInfo(String enteredPin) {
        // Clearing disposes the previous lookup, so a slower reply for an older PIN cannot
        // overwrite the newer one.
        if ((requestDisposable != null) && !requestDisposable.isDisposed()) {
            requestDisposable.clear();
        }
        // Reset so that, if this lookup fails, the views fall back to the bundled logo instead of
        // showing the previous dealer.
        dealerInfo = null;
        requestDisposable.add(dealerRepository.getDealerInfo(enteredPin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::updateDealerViews)
                .subscribe(this::storeDealerInfo, ActivityTSDealerPIN::logFetchError));
    }

    private void storePhoneNumber() {
        if (dealerInfo != null) {
            final String number = dealerInfo.getPhoneNumber();
            // Don't overwrite previous value if we don't have a number.
            if (!(number == null || number.isEmpty())) {
                wizardData.dealerPhoneNumber = number;
            }
        }
    }

    private void loadDealerLogo() {
        if (dealerInfo != null) {
            final String md5Hash = dealerInfo.getLogoMd5Hash();
            final String code = dealerInfo.getCode();
            // If the info lacks a code or a hash, the logo view is left as it is.
            if (!(code == null || md5Hash == null)) {
                DealerLogoLoader.Loader.load(
                        ActivityTSDealerPIN.this,
                        code,
                        md5Hash,
                        logoImageView,
                        true,
                        this::setLogoLoading
                );
            }
        } else {
            // No dealer info available from the repository: look up a bundled logo.
            final CommonFuncs commonFuncs = new CommonFuncs();
            // The bundled lookup uses the typed text, not the mapped logo number, so "0971" is
            // looked up as typed.
            String logoImageString = pinEditText.getText().toString();
            int logoResourceId = commonFuncs.getLogoResourceId(getApplicationContext(), logoImageString);
            // A resource ID of 0 means no bundled logo matched, so the image is hidden.
            if (logoResourceId == 0) {
                logoImageView.setVisibility(View.INVISIBLE);
            } else {

                try {
                    Drawable logoImageDrawableBitmap = ResourcesCompat.getDrawable(getResources(), logoResourceId, null);
                    if (logoImageDrawableBitmap != null) {
                        logoImageView.setImageDrawable(logoImageDrawableBitmap);
                        logoImageView.setVisibility(View.VISIBLE);
                    }
                } catch (Resources.NotFoundException e) {
                    logoImageView.setVisibility(View.INVISIBLE);
                    Timber.e("Cannot find the requested dealer logo locally.");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonClear:
                pinEditText.setText("");
                break;
            case R.id.buttonDoneNext:
                // Next normalises the logo number before sending. A null value becomes "1234"
                // unless the PIN on entry was "MyPlace", in which case it stays null. Any value
                // shorter than 4 characters, such as "12", becomes "1234", and values of 4 or more
                // characters pass through unchanged.
                if ((wizardData.dealerLogoNumber != null) || ("MyPlace".equals(savedDealerPin))) {
                    if ((wizardData.dealerLogoNumber != null) && (wizardData.dealerLogoNumber.length() < 4)) {
                        // A dealer logo number shorter than 4 digits is replaced with "1234"
                        wizardData.dealerLogoNumber = "1234";
                    }
                } else {
                    // No dealer logo number set, so store "1234"
                    wizardData.dealerLogoNumber = "1234";
                }
                wizardData.operationType = TsWizardData.OperationType.TS_WIZARD;
                openActivity(ActivityTSSender.class, wizardData);
                break;
            case R.id.buttonBack:
                // Back follows the wizard in reverse. It goes to zone grouping when that is
                // enabled and supported, else to zone names for a single-zone system, else to the
                // constant zones screen when any constant zones are wanted, else to the
                // constant-zone count screen. The LowestFirst flags set here make those screens
                // start from their end.
                if (AppUtils.isFeatureEnabled(AppUtils.Feature.ZONE_GROUPING) && AirconFunctions.isCbFirmwareSupported()) {
                    openActivity(ActivityTSGroupingZonesMain.class, wizardData);
                } else if (wizardData.numZonesWanted == 1) {
                    wizardData.zoneNamesLowestFirst = false;
                    openActivity(ActivityTSZoneNames.class, wizardData);
                } else if (wizardData.numConstantZonesWanted >= 1) {
                    wizardData.constantZonesLowestFirst = false;
                    openActivity(ActivityTSConstantZones.class, wizardData);
                } else {
                    openActivity(ActivityTSNumConstants.class, wizardData);
                }
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsdealerpin);
        wizardData = this.getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        savedDealerPin = wizardData.dealerLogoNumber;
        requestDisposable = new CompositeDisposable();
        dealerRepository = KoinJavaComponent.get(DealerRepository.class);

        pinEditText = findViewById(R.id.dealerPIN);
        pinEditText.setOnEditorActionListener(this);
        pinEditText.setFocusable(true);
        pinEditText.setFocusableInTouchMode(true);
        pinEditText.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT);

        // The saved PIN is written before the text watcher is added, so it does not trigger a
        // lookup; the explicit fetch at the end of onCreate handles it instead.
        if (savedDealerPin != null) {
            pinEditText.setText(savedDealerPin);
            pinEditText.selectAll();
        }
        pinEditText.addTextChangedListener(
            new TextWatcher() {
                @Override 
                public void beforeTextChanged(CharSequence s, int start, int count, int after){}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Ignore same-length replacements from the start, such as the setText below
                    if (!((start == 0) && (before == count))) {
                        String currentText;
                        if (pinEditText.getText() != null) {
                            currentText = pinEditText.getText().toString();
                        } else {
                            currentText = "";
                        }
                        // Only a complete four-character entry acts; shorter or longer text
                        // changes nothing.
                        if (currentText.length() == 4) {
                            pinEditText.setText(currentText);
                            pinEditText.requestFocus();
                            pinEditText.setSelection(4); // The cursor is now after the final (4th) digit
                            // The old logo is blanked before the lookup so it is not shown against
                            // the new PIN while loading.
                            logoImageView.setImageResource(android.R.color.transparent);
                            fetchDealerInfo(currentText);
                            applyDealerPin(currentText);
                        }
                    }
                }

                @Override 
                public void afterTextChanged(Editable s) {}
            }
        );

        Button backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);

        nextButton = findViewById(R.id.buttonDoneNext);
        nextButton.setOnClickListener(this);

        Button clearButton = findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);

        logoImageView = findViewById(R.id.logoImageView);

        logoProgressBar = findViewById(R.id.logoImageProgressBar);
        logoProgressBar.setVisibility(View.GONE);

        // Re-entering the screen with a stored, non-empty logo number fetches that dealer straight
        // away.
        if (!((wizardData.dealerLogoNumber == null) || wizardData.dealerLogoNumber.isEmpty())) {
            fetchDealerInfo(wizardData.dealerLogoNumber);
        }
            
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing drops any pending lookup, so its callbacks do not touch the views of a
        // destroyed activity.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Done action works like pressing Next. Returning false leaves the default
        // Done handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            nextButton.callOnClick();
        }
        return false;
    }

}
