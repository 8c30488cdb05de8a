/*
 * Edits the dealer phone number for either the MyLights or the MyPlace setup, chosen by the last
 * setup screen recorded in shared preferences. onResume fills the field from the tech setup data
 * in MasterStore, or by a logo PIN lookup through ApiClient. It also opens the keyboard with the
 * window set not to resize; onPause puts resizing back. The done button writes the number into the
 * matching fields, mirrors or clears the other set when a "MyPlace" logo PIN is involved, sends
 * the system JSON and moves to advanced setup. Store reads and writes hold the MasterStore class
 * lock.
 */
package com.renrilin.advantage.config;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrilin.advantage.ActivityMain;
import com.renrilin.advantage.ApiClient;
import com.renrilin.advantage.AppUtils;
import com.renrilin.advantage.BaseFragment;
import com.renrilin.advantage.SharedPreferencesStore;
import com.renrilin.advantage.jsondata.MasterStore;
import com.renrilin.advantage.myair5.R;

public class DealerPhoneFragment extends BaseFragment implements View.OnClickListener
{
    private static final String LOG_TAG = "j";
    private EditText dealerPhoneInput;


    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.tsdealer_phone, container, false);
        dealerPhoneInput = v.findViewById(R.id.dealerPhoneNumber);
        Button button = v.findViewById(R.id.buttonClear);
        button.setOnClickListener(this);
        button = v.findViewById(R.id.buttonBack);
        button.setOnClickListener(this);
        button = v.findViewById(R.id.buttonDoneNext);
        button.setOnClickListener(this);
        return v;
    }





    @Override
    public void onPause()
    {
        super.onPause();

        // Restores ADJUST_RESIZE on the activity window, undoing the ADJUST_NOTHING set in
        // onResume. The mode belongs to the whole window, so it has to be reset when this screen
        // leaves.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // The keyboard is opened later in this method; ADJUST_NOTHING keeps the layout from
        // resizing while it is shown.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dealerPhoneInput.setFocusable(true);
        dealerPhoneInput.setFocusableInTouchMode(true);

        ApiClient apiClient = ApiClient.sharedInstance();
        synchronized (MasterStore.class)
        {
            MasterStore masterStore = MasterStore.getInstance();
            // A value containing "FragmentLights" selects the MyLights fields and one containing
            // "FragmentThings" selects the MyPlace fields. Any other value leaves the field as it
            // was.
            String currentFragment = SharedPreferencesStore.getLastSetupFragment();

            if (currentFragment.contains("FragmentLights"))
            {
                // A stored number is shown only when it is non-null and non-empty. Otherwise the
                // number is looked up by this branch's logo PIN through phoneNumberFor.
                if (masterStore.techSetupDataSystem.myLightsDealerPhoneNumber != null)
                {
                    if (masterStore.techSetupDataSystem.myLightsDealerPhoneNumber.isEmpty())
                    {
                        String dealerPhoneNumber = apiClient.phoneNumberFor(masterStore.techSetupDataSystem.myLightsLogoPIN);
                        dealerPhoneInput.setText(dealerPhoneNumber);
                    }
                    else
                    {
                        dealerPhoneInput.setText(masterStore.techSetupDataSystem.myLightsDealerPhoneNumber);
                    }
                }
                else
                    {
                        String dealerPhoneNumber = apiClient.phoneNumberFor(masterStore.techSetupDataSystem.myLightsLogoPIN);
                        dealerPhoneInput.setText(dealerPhoneNumber);
                    }
                }
            else if (currentFragment.contains("FragmentThings"))
            {
                // Same rule as the lights branch, using the MyPlace number and logo PIN.
                if (masterStore.techSetupDataSystem.myPlaceDealerPhoneNumber != null)
                {
                    if (masterStore.techSetupDataSystem.myPlaceDealerPhoneNumber.isEmpty())
                    {
                        String dealerPhoneNumber = apiClient.phoneNumberFor(masterStore.techSetupDataSystem.myPlaceLogoPIN);
                        dealerPhoneInput.setText(dealerPhoneNumber);
                    }
                    else
                    {
                        dealerPhoneInput.setText(masterStore.techSetupDataSystem.myPlaceDealerPhoneNumber);
                    }
                }
                else
                {
                    String dealerPhoneNumber = apiClient.phoneNumberFor(masterStore.techSetupDataSystem.myPlaceLogoPIN);
                    dealerPhoneInput.setText(dealerPhoneNumber);
                }
            }
        }
        dealerPhoneInput.requestFocus();
        // Selecting all lets the first keystroke replace the prefilled number.
        dealerPhoneInput.selectAll();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(dealerPhoneInput, InputMethodManager.SHOW_IMPLICIT);
    }




    @Override
    public void onClick(View view)
    {
        ActivityMain activityMain = ActivityMain.getInstance();

        // Handle Button Clicks
        switch (view.getId())
        {
            case R.id.buttonClear:
                dealerPhoneInput.setText("");
                break;

            case R.id.buttonBack:
                if (activityMain != null)
                {
                    // Back returns to the dealer PIN screen without saving anything.
                    AppUtils.showMainMessage(activityMain, "FragmentTechSetupDealerPin", 0);
                }
                break;

            case R.id.buttonDoneNext:
                // Stays empty if the field returns no text, so an empty number is stored.
                String numbers = "";
                Editable numberInput = dealerPhoneInput.getText();
                if (numberInput != null)
                {
                    numbers = numberInput.toString();
                }
                synchronized (MasterStore.class)
                {
                    MasterStore masterStore = MasterStore.getInstance();
                    String currentFragment = SharedPreferencesStore.getLastSetupFragment();

                    // Uses the same last-setup value as onResume, so the number is written back to
                    // the fields it was loaded from.
                    if (currentFragment.contains("FragmentLights"))
                    {
                        // The typed number goes into the tech setup copy first, and the update
                        // calls below read it back from there.
                        masterStore.techSetupDataSystem.myLightsDealerPhoneNumber = numbers;
                        if (masterStore.techSetupDataSystem.myLightsLogoPIN != null)
                        {
                            // A MyLights logo PIN of "MyPlace" means the same PIN and number are
                            // also written to the MyPlace fields and to the system. For example,
                            // PIN "MyPlace" with number N gives three updates, each with
                            // ("MyPlace", N).
                            if (masterStore.techSetupDataSystem.myLightsLogoPIN.equals("MyPlace"))
                            {
                                masterStore.updateMyPlaceDealerPhoneNumberAndLogoPin(masterStore.techSetupDataSystem.myLightsLogoPIN,masterStore.techSetupDataSystem.myLightsDealerPhoneNumber);
                                masterStore.updateSystem(masterStore.techSetupDataSystem.myLightsLogoPIN,masterStore.techSetupDataSystem.myLightsDealerPhoneNumber);
                            }
                            else if (masterStore.masterData.system.myLightsLogoPIN != null && masterStore.masterData.system.myLightsLogoPIN.equals("MyPlace"))
                            {
                                // Reached when the new PIN is not "MyPlace" but the saved system
                                // still holds "MyPlace" for MyLights. The MyPlace fields and the
                                // system are then cleared with empty strings.
                                masterStore.updateMyPlaceDealerPhoneNumberAndLogoPin("","");
                                masterStore.updateSystem("","");
                            }
                        }
                        // This branch's own fields are updated in every case, even when its logo
                        // PIN is null, and sendAirconSystemJson is called after all the updates
                        // above.
                        masterStore.updateMyLightsDealerPhoneNumberAndLogoPin(masterStore.techSetupDataSystem.myLightsLogoPIN,masterStore.techSetupDataSystem.myLightsDealerPhoneNumber);
                        masterStore.sendAirconSystemJson();
                    }
                    else if (currentFragment.contains("FragmentThings"))
                    {
                        // Mirror of the lights branch with MyPlace and MyLights swapped.
                        masterStore.techSetupDataSystem.myPlaceDealerPhoneNumber = numbers;
                        if (masterStore.techSetupDataSystem.myPlaceLogoPIN != null)
                        {
                            if (masterStore.techSetupDataSystem.myPlaceLogoPIN.equals("MyPlace"))
                            {
                                masterStore.updateMyLightsDealerPhoneNumberAndLogoPin(masterStore.techSetupDataSystem.myPlaceLogoPIN,masterStore.techSetupDataSystem.myPlaceDealerPhoneNumber);
                                masterStore.updateSystem(masterStore.techSetupDataSystem.myPlaceLogoPIN,masterStore.techSetupDataSystem.myPlaceDealerPhoneNumber);
                            }
                            else if (masterStore.masterData.system.myPlaceLogoPIN != null && masterStore.masterData.system.myPlaceLogoPIN.equals("MyPlace"))
                            {
                                masterStore.updateMyLightsDealerPhoneNumberAndLogoPin("","");
                                masterStore.updateSystem("","");
                            }
                        }
                        masterStore.updateMyPlaceDealerPhoneNumberAndLogoPin(masterStore.techSetupDataSystem.myPlaceLogoPIN,masterStore.techSetupDataSystem.myPlaceDealerPhoneNumber);
                        masterStore.sendAirconSystemJson();
                    }
                }

                // Navigation happens even when neither branch matched and nothing was saved.
                if (activityMain != null)
                {
                    AppUtils.showMainMessage(activityMain, "FragmentAdvancedSetup", 0);
                }
                break;
        }
    }
}
