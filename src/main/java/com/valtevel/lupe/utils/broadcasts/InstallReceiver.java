/*
 * Reacts to any broadcast it receives by recreating one alarm through AlarmScheduler for each
 * enabled WorkSchedule from AlertStore, keyed by that schedule's uid. The intent is not inspected,
 * and a null list creates no alarms.
 */
package com.valtevel.lupe.utils.broadcasts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtevel.lupe.models.WorkSchedule;

import app.alert.AlertStore;

import java.util.List;

import app.helpers.AlarmScheduler;

public class InstallReceiver extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        List<WorkSchedule> workSchedules = AlertStore.getEnabledAlerts();
        if (workSchedules != null) {
            for (WorkSchedule workSchedule : workSchedules) {
                AlarmScheduler.createAlarm(context, workSchedule.getUid());
            }
        }
    }
}
