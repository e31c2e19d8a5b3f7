/*
 * Creates or edits a single alert using a 24-hour time picker and seven day toggles, saved through
 * AlertStore while AlarmScheduler is kept in step. onCreate loads the alert named by the uid
 * extra; otherwise `alert` stays null and Monday to Friday are preselected. onSaveAlarm formats
 * the picked time as "HH:mm". If any stored alert already has that time, which may be the one
 * being edited, only that row's days are updated. Otherwise the current or a new alert is saved
 * and its alarm is created or reset. Every save and delete finishes with RESULT_OK.
 */
package com.valtevel.lupe.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import app.alert.AlertStore;
import base.BaseActivity;
import app.helpers.AlarmScheduler;

import butterknife.BindView;

import com.valtevel.lupe.R;
import com.valtevel.lupe.models.WorkSchedule;

import java.text.DecimalFormat;

public class DetailsAlertActivity extends BaseActivity {

    /**
     * Prefixing the canonical class name keeps the key distinct from other extras. Its value is
     * the int uid.
     */
    public static final String EXTRA_UUID_ALERT = DetailsAlertActivity.class.getCanonicalName() +
            "#EXTRA_UUID_ALERT";

    /**
     * Null while creating a new alert. Set when the intent names an existing alert, or at save
     * time to the newly built one.
     */
    private WorkSchedule alert;

    @BindView(R.id.button_save_create_alert)
    Button mButtonCreateEditAlert;

    @BindView(R.id.datePicker_alert)
    TimePicker mTimePicker;

    @BindView(R.id.tL)
    ToggleButton mToggleL;

    @BindView(R.id.tM)
    ToggleButton mToggleM;

    @BindView(R.id.tX)
    ToggleButton mToggleX;

    @BindView(R.id.tJ)
    ToggleButton mToggleJ;

    @BindView(R.id.tV)
    ToggleButton mToggleV;

    @BindView(R.id.tS)
    ToggleButton mToggleS;

    @BindView(R.id.tD)
    ToggleButton mToggleD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_alert);

        setupToolbar();
        setToolbarTitle(getString(R.string.alert));

        mTimePicker.setIs24HourView(true);

        if (getIntent().hasExtra(EXTRA_UUID_ALERT)) {
            // -1 stands for "absent" and skips loading, so the screen behaves as creation.
            int uidAlert = getIntent().getIntExtra(EXTRA_UUID_ALERT, -1);

            if (uidAlert != -1) {
                alert = AlertStore.findByUid(String.valueOf(uidAlert));

                mToggleL.setChecked(alert.isMonday());
                mToggleM.setChecked(alert.isTuesday());
                mToggleX.setChecked(alert.isWednesday());
                mToggleJ.setChecked(alert.isThursday());
                mToggleV.setChecked(alert.isFriday());
                mToggleS.setChecked(alert.isSaturday());
                mToggleD.setChecked(alert.isSunday());

                // Stored times have the form "HH:mm". For example, "07:30" splits into hour 7 and
                // minute 30.
                int hour = Integer.parseInt(alert.getHours().split(":", 0)[0]);
                int minute = Integer.parseInt(alert.getHours().split(":", 0)[1]);
                // setHour and setMinute exist from API 23 (M); older devices use the
                // setCurrentHour and setCurrentMinute pair instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mTimePicker.setHour(hour);
                    mTimePicker.setMinute(minute);
                } else {
                    mTimePicker.setCurrentHour(hour);
                    mTimePicker.setCurrentMinute(minute);
                }
            }
        }

        // Reached for a new alert: weekdays on, Saturday and Sunday off.
        if (alert == null) {
            mToggleL.setChecked(true);
            mToggleM.setChecked(true);
            mToggleX.setChecked(true);
            mToggleJ.setChecked(true);
            mToggleV.setChecked(true);
            mToggleS.setChecked(false);
            mToggleD.setChecked(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is inflated only for a loaded alert, because deleting needs its uid.
        if (alert != null) {
            getMenuInflater().inflate(R.menu.menu_details_alert, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete_alert:
                showDeleteConfirmation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onSaveAlarm(View view) {
        // Refuses to save when all seven toggles are off, showing a toast and keeping the screen
        // open.
        if (!hasAnyDaySelected()) {
            Toast.makeText(this, getString(R.string.any_day_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        // The pattern "00" pads to two digits: hour 7 and minute 5 give "07:05", the same shape
        // the parser in onCreate splits.
        DecimalFormat decimalFormat = new DecimalFormat("00");

        // Get alert time
        int hour, minute;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = mTimePicker.getHour();
            minute = mTimePicker.getMinute();
        } else {
            hour = mTimePicker.getCurrentHour();
            minute = mTimePicker.getCurrentMinute();
        }
        String hours = decimalFormat.format(hour) + ":" + decimalFormat.format(minute);


        // The time acts as a key. When a stored alert already has it, only its seven day flags are
        // overwritten and saved; its enable flag and alarm are left as they were. If that row
        // differs from the alert being edited, the edited one keeps its old time.
        WorkSchedule alertWithSameTime = AlertStore.findByHours(hours);
        if (alertWithSameTime != null) {
            alertWithSameTime.setMonday(mToggleL.isChecked());
            alertWithSameTime.setTuesday(mToggleM.isChecked());
            alertWithSameTime.setWednesday(mToggleX.isChecked());
            alertWithSameTime.setThursday(mToggleJ.isChecked());
            alertWithSameTime.setFriday(mToggleV.isChecked());
            alertWithSameTime.setSaturday(mToggleS.isChecked());
            alertWithSameTime.setSunday(mToggleD.isChecked());
            AlertStore.insertAlert(alertWithSameTime);

            Toast.makeText(this, getString(R.string.alerta_modified_successfully),
                    Toast.LENGTH_SHORT).show();

            finishWithResult();
        } else {
            boolean isNewCreation = false;

            if (alert == null) {
                isNewCreation = true;
                alert = new WorkSchedule();
                // New alerts start enabled, which is why creation below always schedules an alarm.
                alert.setEnable(true);
            }

            alert.setHours(hours);
            alert.setMonday(mToggleL.isChecked());
            alert.setTuesday(mToggleM.isChecked());
            alert.setWednesday(mToggleX.isChecked());
            alert.setThursday(mToggleJ.isChecked());
            alert.setFriday(mToggleV.isChecked());
            alert.setSaturday(mToggleS.isChecked());
            alert.setSunday(mToggleD.isChecked());

            // insertAlert returns the row's uid, which is written back so that a new alert has its
            // id before its alarm is created.
            int uid = AlertStore.insertAlert(alert);
            alert.setUid(uid);
            if (isNewCreation) {
                // If is a new alarm, create it
                AlarmScheduler.createAlarm(this, alert.getUid());
            } else {
                // If it exists and is enabled, reset its alarm
                if (alert.isEnable()) {
                    AlarmScheduler.resetAlarm(this, alert.getUid());
                }
            }

            Toast.makeText(this, isNewCreation ? getString(R.string.alerta_created_successfully) :
                    getString(R.string.alerta_modified_successfully), Toast.LENGTH_SHORT).show();
            finishWithResult();
        }
    }

    /**
     * Returns true if at least one toggle is checked, and false only when all seven are off.
     */
    private boolean hasAnyDaySelected() {
        boolean anyDaySelected = false;
        anyDaySelected = mToggleL.isChecked() ? true : anyDaySelected;
        anyDaySelected = mToggleM.isChecked() ? true : anyDaySelected;
        anyDaySelected = mToggleX.isChecked() ? true : anyDaySelected;
        anyDaySelected = mToggleJ.isChecked() ? true : anyDaySelected;
        anyDaySelected = mToggleV.isChecked() ? true : anyDaySelected;
        anyDaySelected = mToggleS.isChecked() ? true : anyDaySelected;
        anyDaySelected = mToggleD.isChecked() ? true : anyDaySelected;
        return anyDaySelected;
    }

    /**
     * The returned intent carries no extras; the caller only checks the result code.
     */
    private void finishWithResult() {
        Intent i = new Intent();
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    private void showDeleteConfirmation() {
        // Show alert dialog to confirm
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogStyle);
        builder.setMessage(getString(R.string.confirmation_delete_alert));

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // The alarm is cancelled by the alert's uid hash, and the row is then deleted by
                // its uid converted to a string.
                AlarmScheduler.cancelAlarm(getApplicationContext(), alert.getUidHash());
                AlertStore.deleteAlert(String.valueOf(alert.getUid()));
                Toast.makeText(getApplicationContext(),
                        getString(R.string.alerta_deleted_successfully),
                        Toast.LENGTH_SHORT).show();
                finishWithResult();
            }
        });
        // Cancel does nothing besides letting the dialog close.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
