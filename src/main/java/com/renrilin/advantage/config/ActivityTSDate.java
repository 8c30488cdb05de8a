/*
 * Sets the controller's date and time in the wizard. onCreate fills a date picker and a time
 * picker from the wizard data. Next copies the chosen values back, adds a weekday number and sends
 * the data to ActivityTSSender as a wizard operation, while Back returns to ActivityTSDealerPhone
 * with the data unchanged. Polling from NetworkAwareActivity starts in onCreate and onResume and
 * stops in onPause.
 */
package com.renrilin.advantage.config;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.renrilin.advantage.ConnectionMonitor;
import com.renrilin.advantage.IntentActions;
import com.renrilin.advantage.NetworkAwareActivity;
import com.renrilin.advantage.data.TsWizardData;
import com.renrilin.advantage.myair5.R;

import org.koin.java.KoinJavaComponent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityTSDate extends NetworkAwareActivity implements View.OnClickListener {

    private static TsWizardData wizardData;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Boolean initialized;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonDoneNext:
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                Integer hours = timePicker.getCurrentHour();
                Integer minutes = timePicker.getCurrentMinute();

                // The picked day is applied to a Calendar that starts at the current time, so the
                // Calendar holds a valid date; only its weekday is used.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                Date date = calendar.getTime();
                // Locale.US keeps the short weekday names in English on every device, so the
                // switch matches them. Monday maps to 1 through Saturday to 6, and anything else,
                // which is Sunday, maps to 7.
                String dow = new SimpleDateFormat("EEE", Locale.US).format(date);
                switch (dow) {
                    case "Mon":
                        wizardData.dateDOW = 1;
                        break;
                    case "Tue":
                        wizardData.dateDOW = 2;
                        break;
                    case "Wed":
                        wizardData.dateDOW = 3;
                        break;
                    case "Thu":
                        wizardData.dateDOW = 4;
                        break;
                    case "Fri":
                        wizardData.dateDOW = 5;
                        break;
                    case "Sat":
                        wizardData.dateDOW = 6;
                        break;
                    default:
                        wizardData.dateDOW = 7;
                        break;
                }
                wizardData.dateYear = year;
                // DatePicker months are zero-based, so January (0) is stored as 1; onCreate
                // subtracts 1 again when it loads the value.
                wizardData.dateMonth = month + 1;
                wizardData.dateDay = day;
                wizardData.hours = hours;
                wizardData.minutes = minutes;
                wizardData.operationType = TsWizardData.OperationType.TS_WIZARD;
                ActivityTSBase.startActivityWithData(this, ActivityTSSender.class, wizardData);
                break;
            case R.id.buttonBack:
                ActivityTSBase.startActivityWithData(this, ActivityTSDealerPhone.class, wizardData);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tsdate);

        wizardData = this.getIntent().getParcelableExtra(IntentActions.commissioningDataExtra);

        datePicker = findViewById(R.id.tsDatePicker);
        // Blocking descendant focus stops the picker's inner text fields from taking focus and
        // raising the keyboard.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.updateDate(wizardData.dateYear, wizardData.dateMonth - 1, wizardData.dateDay);

        timePicker = findViewById(R.id.tsTimePicker);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setCurrentHour(wizardData.hours);
        timePicker.setCurrentMinute(wizardData.minutes);


        View editButton = findViewById(R.id.buttonBack);
        editButton.setOnClickListener(this);

        editButton = findViewById(R.id.buttonDoneNext);
        editButton.setOnClickListener(this);

        // Polling starts and then stops at once when the ConnectionMonitor reports offline;
        // onResume starts it again.
        startPollingThread();
        if (!((ConnectionMonitor) KoinJavaComponent.get(ConnectionMonitor.class)).isOnline()) {
            stopPollingThread();
        }
        initialized = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling and network work while the screen is not in front.
        stopPollingAndNetwork();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshOnResume();
        startPollingThread();
    }

    void refreshOnResume() {

    }

}
