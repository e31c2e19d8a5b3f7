/*
 * Handles a broadcast that carries an ALERT_ID extra by loading the matching WorkSchedule from
 * AlertStore and, if the schedule is enabled and includes today, showing a notification with its
 * hours. A disabled schedule has its alarm deleted. An enabled schedule has its alarm reset
 * through AlarmScheduler before the weekday check, so the reset happens whether or not a
 * notification appears today. Nothing happens while no user is stored.
 */
package com.valtevel.lupe.utils.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtevel.lupe.models.WorkSchedule;

import app.alert.AlertStore;

import app.helpers.AlarmScheduler;
import app.helpers.AppPreferences;
import app.helpers.DateUtils;
import app.helpers.NotificationHelper;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An alarm that fires while no user is stored is ignored before its extra is read.
        if (!AppPreferences.hasUser()) {
            return;
        }
        if (intent != null && intent.hasExtra("ALERT_ID")) {
            // The store is keyed by text, so an id of 42 is looked up as "42".
            int alertID = intent.getIntExtra("ALERT_ID", 0);
            WorkSchedule workSchedule = AlertStore.findByUid(String.valueOf(alertID));
            // An id with no stored schedule is dropped without changing any alarm.
            if (workSchedule == null) {
                return;
            }
            if (!workSchedule.isEnable()) {
                AlarmScheduler.deleteAlarm(context, alertID);
                return;
            }

            AlarmScheduler.resetAlarm(context, alertID);

            // DateUtils.getDayLetter() returns a one-letter weekday code. Each case checks the
            // matching weekday flag, and a letter that matches no case shows nothing.
            switch (DateUtils.getDayLetter()){
                case "L":
                    if (workSchedule.isMonday()) {
                        showNotification(context, workSchedule);
                    }
                    break;
                case "M":
                    if (workSchedule.isTuesday()) {
                        showNotification(context, workSchedule);
                    }
                    break;
                case "X":
                    if (workSchedule.isWednesday()) {
                        showNotification(context, workSchedule);
                    }
                    break;
                case "J":
                    if (workSchedule.isThursday()) {
                        showNotification(context, workSchedule);
                    }
                    break;
                case "V":
                    if (workSchedule.isFriday()) {
                        showNotification(context, workSchedule);
                    }
                    break;
                case "S":
                    if (workSchedule.isSaturday()) {
                        showNotification(context, workSchedule);
                    }
                    break;
                case "D":
                    if (workSchedule.isSunday()) {
                        showNotification(context, workSchedule);
                    }
                    break;
            }


        }
    }

    /**
     * Passes the schedule's hours and uid to NotificationHelper.
     */
    private void showNotification(Context context, WorkSchedule workSchedule) {
        NotificationHelper.showNotification(context, workSchedule.getHours(), workSchedule.getUid());
    }
}
