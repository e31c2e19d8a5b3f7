/*
 * Schedules, cancels and re-creates exact Android alarms that fire AlarmReceiver for stored
 * work-schedule alerts. Every public entry point funnels into handleAction with an action string
 * plus either an alert id or an alarm id, and -1 marks whichever one is not given. Each alarm's
 * PendingIntent uses the alert's uid hash as its request code, so creating and cancelling for one
 * alert address the same alarm. For ACTION_CREATE, nextAlarmTime rolls the stored alert time
 * forward day by day until it reaches a selected weekday that is still in the future.
 */
package app.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseBooleanArray;

import app.alert.AlertStore;

import com.valtevel.lupe.models.WorkSchedule;
import com.valtevel.lupe.utils.broadcasts.AlarmReceiver;

import java.util.Calendar;
import java.util.List;

public class AlarmScheduler {

    /**
     * Looks the alert up in AlertStore by its id, so the alert must already be stored there.
     */
    public static void createAlarm(Context context, int idAlerta) {
        handleAction(context, "ACTION_CREATE", idAlerta, -1);
    }

    public static void deleteAlarm(Context context, int idAlerta) {
        handleAction(context, "ACTION_DELETE", idAlerta, -1);
    }

    /**
     * Takes the uid hash itself rather than an alert id, and cancels the alarm without a store
     * lookup.
     */
    public static void cancelAlarm(Context context, int alarmId) {
        handleAction(context, "ACTION_DELETE", -1, alarmId);
    }

    /**
     * Cancels the alarm of each alert AlertStore currently holds, so an alarm whose alert is no
     * longer in the store is not reached.
     */
    public static void deleteAllAlarms(Context context) {
        handleAction(context, "ACTION_DELETE_ALL", -1, -1);
    }

    /**
     * Converts Calendar's Sunday-first DAY_OF_WEEK numbering into a Monday-first 0..6 index, the
     * order the days map is read in.
     */
    private static int toAlarmDayIndex(Calendar cal) {
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Starts from the alert's stored time and tries at most seven consecutive days. For example,
     * with a stored time of Wednesday 08:00 that has passed and only Friday selected, the loop
     * tries index 2 (Wednesday), then 3, then 4 (Friday, two days later and in the future) and
     * returns Friday 08:00.
     */
    private static Calendar nextAlarmTime(WorkSchedule alert) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alert.getTimeMillis());

        long currentMillis = System.currentTimeMillis();
        int dayOfWeekIndex = toAlarmDayIndex(calendar);
        SparseBooleanArray daysMap = alert.getDaysMap();

        boolean found = false;
        int dayAdded = 0;

        do {
            int alertDayIndex = (dayOfWeekIndex + dayAdded) % 7;
            // A day qualifies only if its flag at that position in the days map is set and the
            // rolled time is later than now. This means a selected day whose time has already
            // passed today is skipped.
            found = daysMap.valueAt(alertDayIndex) && (calendar.getTimeInMillis() > currentMillis);
            if (!found) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                dayAdded++;
            }

        } while (!found && dayAdded < 7);
        // If no day qualifies after seven tries, the calendar is returned seven days past the
        // stored time.
        return calendar;
    }

    protected static void handleAction(Context context, String action, int idAlert, int alarmId) {
        // Rejects a call where neither id is given, except for ACTION_DELETE_ALL, which needs no
        // id.
        if (action == null || (idAlert == -1 && alarmId == -1 && !"ACTION_DELETE_ALL".equals(action))) return;

        switch (action) {
            case "ACTION_CREATE":
                WorkSchedule alert = AlertStore.findByUid(String.valueOf(idAlert));
                Calendar futureTime = nextAlarmTime(alert);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intentCreate = new Intent(context, AlarmReceiver.class);
                intentCreate.putExtra("ALERT_ID", idAlert);
                // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its ALERT_ID
                // extra, so a second create for the same alert replaces its pending alarm rather
                // than adding one.
                PendingIntent alarmIntentCreate = PendingIntent.getBroadcast(context, alert.getUidHash(), intentCreate, PendingIntent.FLAG_UPDATE_CURRENT);
                // Only API levels above LOLLIPOP take the alarm-clock path, which passes the same
                // PendingIntent as both the alarm and the shown intent. Older levels fall back to
                // setExact with RTC_WAKEUP.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(futureTime.getTimeInMillis(), alarmIntentCreate);
                    alarmManager.setAlarmClock(ac, alarmIntentCreate);
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureTime.getTimeInMillis(), alarmIntentCreate);
                }
                break;
            case "ACTION_DELETE":
                // An alert id is turned into the uid hash ACTION_CREATE keyed its alarm with, as
                // WorkSchedule.getUidHash computes it; an alarm id already is that hash.
                int id = (alarmId != -1) ? alarmId : ((idAlert != -1) ? Long.hashCode(idAlert) : -1);
                if (id == -1) return;
                AlarmManager alarmManagerDelete = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intentDelete = new Intent(context, AlarmReceiver.class);
                // PendingIntent matching ignores extras, so this intent matches the one
                // ACTION_CREATE made through the component and the request code alone.
                PendingIntent alarmIntentDelete = PendingIntent.getBroadcast(context, id, intentDelete, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmManagerDelete != null) {
                    alarmManagerDelete.cancel(alarmIntentDelete);
                }
                break;
            case "ACTION_DELETE_ALL":
                List<WorkSchedule> alerts = AlertStore.getAllAlerts();
                // A null list from the store means nothing is cancelled.
                if (alerts != null) {
                    for (WorkSchedule wSchedule : alerts) {
                        AlarmManager alarmManagerAll = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent intentAll = new Intent(context, AlarmReceiver.class);
                        PendingIntent alarmIntentAll = PendingIntent.getBroadcast(context, wSchedule.getUidHash(), intentAll, PendingIntent.FLAG_UPDATE_CURRENT);
                        if (alarmManagerAll != null) {
                            alarmManagerAll.cancel(alarmIntentAll);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Deletes before creating. In the reverse order, the delete would cancel the alarm that had
     * just been set.
     */
    public static void resetAlarm(Context context, int idAlerta) {
        handleAction(context, "ACTION_DELETE", idAlerta, -1);
        handleAction(context, "ACTION_CREATE", idAlerta, -1);
    }
}
