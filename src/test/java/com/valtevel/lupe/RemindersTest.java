/*
 * Drives the reminders feature end to end under Robolectric. Each test logs in through AppFlow,
 * opens the alerts list from the settings tab, and works the editor, the list's switches and the
 * system broadcasts. It then checks the AlertStore rows and the AlarmManager's scheduled alarms
 * together. openEditor keeps the started intent in editorIntent, and returnToList hands the
 * editor's result back with it, so every save or delete must be followed by that call before the
 * list is read. The main looper is idled by hand after each step that posts work.
 */
package com.valtevel.lupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.alert.AlertStore;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valtevel.lupe.models.WorkSchedule;
import com.valtevel.lupe.ui.activities.AlertsActivity;
import com.valtevel.lupe.ui.activities.DetailsAlertActivity;
import com.valtevel.lupe.ui.activities.LoginActivity;
import com.valtevel.lupe.ui.activities.MainActivity;
import com.valtevel.lupe.ui.activities.SplashActivity;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reminders: alert list, editor, alarm receiver with its notification, boot/update receivers. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Ids of the editor's seven day ToggleButtons; tests switch them all off to reach the no-day
     * check, or all on so an alert is due whatever weekday the test runs on.
     */
    private static final int[] DAYS = {R.id.tL, R.id.tM, R.id.tX, R.id.tJ, R.id.tV, R.id.tS, R.id.tD};

    private Context app;
    /**
     * Intent that started the current editor, kept from openEditor so returnToList can pair the
     * editor's result with the request it answers; each openEditor call overwrites it.
     */
    private Intent editorIntent;

    @Before
    public void setUp() {
        StubApi.start();
        app = RuntimeEnvironment.getApplication();
        // the database is a process-wide singleton that outlives each test's application: start empty
        for (WorkSchedule w : AlertStore.getAllAlerts()) AlertStore.deleteAlert(String.valueOf(w.getUid()));
    }

    @Test
    public void alertListOrdersByTimeSwitchTogglesAlarmFabHidesOnScrollRowOpensEditor() {
        // Twelve disabled alerts are inserted out of order, so the list must sort them: hours 6
        // and then 7 have to be the first two rows.
        for (int h : new int[] {18, 7, 12, 9, 20, 6, 15, 10, 22, 8, 14, 11}) {
            AlertStore.insertAlert(alert(String.format(Locale.ROOT, "%02d:00", h), false));
        }
        AlertsActivity alerts = openAlerts();
        RecyclerView rv = alerts.findViewById(R.id.rv_alerts);
        assertEquals("06:00", hoursOf(rv.getChildAt(0)));
        assertEquals("07:00", hoursOf(rv.getChildAt(1)));
        // The uid is read back from the store by hours because insertAlert's return values are not
        // kept here; 06:00 is the first row, whose switch is clicked below.
        int uid = AlertStore.findByHours("06:00").getUid();

        // The first click enables the alert: the store flips, one alarm clock for this uid at
        // 06:00 appears and a toast confirms it. The second click disables it and leaves no alarm
        // at all.
        rv.getChildAt(0).findViewById(R.id.switch_alarma).performClick();
        assertTrue(AlertStore.findByUid(String.valueOf(uid)).isEnable());
        assertAlarm(uid, "06:00");
        assertEquals(alerts.getString(R.string.alert_enabled), ShadowToast.getTextOfLatestToast());
        rv.getChildAt(0).findViewById(R.id.switch_alarma).performClick();
        assertFalse(AlertStore.findByUid(String.valueOf(uid)).isEnable());
        assertTrue(alarms().isEmpty());

        View fab = alerts.findViewById(R.id.fab_alerts);
        // A 300 px downward drag must hide the FAB, and dragging back the same distance must show
        // it again.
        scroll(rv, 300);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        scroll(rv, -300);
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Tapping the first row opens the editor on that alert, so its picker starts at the
        // alert's hour, 6.
        DetailsAlertActivity details = openEditor(rv.getChildAt(0));
        assertEquals(6, ((TimePicker) details.findViewById(R.id.datePicker_alert)).getHour());
    }

    @Test
    public void editorRefusesNoDayThenCreatesEditsAndDeletesAlertWithItsAlarm() {
        AlertsActivity alerts = openAlerts();
        DetailsAlertActivity details = openEditor(alerts.findViewById(R.id.fab_alerts));
        // With every day off, save must show the any_day_selected toast and store nothing.
        for (int id : DAYS) ((ToggleButton) details.findViewById(id)).setChecked(false);
        details.findViewById(R.id.button_save_create_alert).performClick();
        assertEquals(details.getString(R.string.any_day_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(AlertStore.getAllAlerts().isEmpty());

        for (int id : DAYS) ((ToggleButton) details.findViewById(id)).setChecked(true);
        // Saving 08:30 with all days on creates an enabled alert with its alarm; the idle lets the
        // reloaded list show it as the first row.
        save(alerts, details, 8, 30);
        WorkSchedule saved = AlertStore.findByHours("08:30");
        assertTrue(saved.isEnable() && saved.isSunday());
        assertAlarm(saved.getUid(), "08:30");
        RecyclerView rv = alerts.findViewById(R.id.rv_alerts);
        idle();
        assertEquals("08:30", hoursOf(rv.getChildAt(0)));

        // Editing the same row to 09:15 keeps the uid and replaces the 08:30 alarm, so exactly one
        // alarm remains, at the new time.
        save(alerts, openEditor(rv.getChildAt(0)), 9, 15);
        assertNull(AlertStore.findByHours("08:30"));
        assertEquals(saved.getUid(), AlertStore.findByHours("09:15").getUid());
        assertAlarm(saved.getUid(), "09:15");

        // Delete goes through the toolbar menu and a confirmation dialog. After the result is
        // returned, both the store and the alarm list are empty and the list shows its empty view.
        details = openEditor(rv.getChildAt(0));
        ((Toolbar) details.findViewById(R.id.component_toolbar_toolbar)).getMenu()
                .performIdentifierAction(R.id.action_delete_alert, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        returnToList(alerts, details);
        assertTrue(AlertStore.getAllAlerts().isEmpty());
        assertTrue(alarms().isEmpty());
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.empty_view_alerts).getVisibility());
    }

    @Test
    public void reloadedListLeavesOtherAlertsSwitchesAlone() {
        // The 08:00 alert is enabled in the store, yet insertAlert gives it no alarm. Afterwards
        // exactly one alarm, for 07:00, must exist and 09:00 must still be off, which shows the
        // row shift on reload toggled no switch.
        AlertStore.insertAlert(alert("08:00", true));
        int off = AlertStore.insertAlert(alert("09:00", false));
        AlertsActivity alerts = openAlerts();
        // a new earlier alert shifts the rows when the list reloads
        save(alerts, openEditor(alerts.findViewById(R.id.fab_alerts)), 7, 0);
        assertFalse(AlertStore.findByUid(String.valueOf(off)).isEnable());
        assertAlarm(AlertStore.findByHours("07:00").getUid(), "07:00");
    }

    @Test
    public void firedAlarmPostsReminderWhoseTapOpensSplashFromPush() {
        AlertsActivity alerts = openAlerts();
        DetailsAlertActivity details = openEditor(alerts.findViewById(R.id.fab_alerts));
        // every day on: the reminder shows whatever weekday the test runs on
        for (int id : DAYS) ((ToggleButton) details.findViewById(id)).setChecked(true);
        save(alerts, details, 7, 45);
        int uid = AlertStore.findByHours("07:45").getUid();

        // Firing the only alarm must post notification 0 and re-arm the same alert, which
        // assertAlarm sees as still exactly one alarm at 07:45.
        shadowOf(alarmManager()).fireAlarm(alarms().get(0));
        idle();
        assertAlarm(uid, "07:45");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(app.getString(R.string.alert_title, "07:45"), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.fichar), n.actions[0].title.toString());
        // Both the notification tap and its first action carry ACCESS_FROM_PUSH; the tap targets
        // SplashActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("ACCESS_FROM_PUSH", false));
        assertTrue(shadowOf(n.actions[0].actionIntent).getSavedIntent().getBooleanExtra("ACCESS_FROM_PUSH", false));

        // Following the tap intent through the launch flow must reach the login screen and clear
        // the posted reminder.
        LoginActivity login = AppFlow.openLogin(open);
        assertNotNull(login);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void bootAndPackageReplacedRecreateAlarmsOfEnabledAlerts() {
        int enabled = AlertStore.insertAlert(alert("08:00", true));
        AlertStore.insertAlert(alert("13:00", false));
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            // All alarms are cancelled before each broadcast, so the check proves the receiver
            // recreated them: only the enabled 08:00 alert gets one, and the disabled 13:00 alert
            // gets none.
            for (ScheduledAlarm a : alarms()) alarmManager().cancel(a.operation);
            assertTrue(alarms().isEmpty());
            app.sendBroadcast(new Intent(action));
            idle();
            assertAlarm(enabled, "08:00");
        }
    }

    // --- flow helpers ---

    private AlertsActivity openAlerts() {
        MainActivity main = AppFlow.loginToMain("empleado", "secreto123");
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.action_settings);
        // Lets the settings tab's content appear before its alerts row is clicked.
        idle();
        main.findViewById(R.id.activity_settings_alerts)
                .findViewById(R.id.component_settings_item_main_container).performClick();
        return AppFlow.follow(AlertsActivity.class);
    }

    private DetailsAlertActivity openEditor(View trigger) {
        trigger.performClick();
        // Peeked, not taken, before AppFlow.follow starts the editor, so the request intent stays
        // available to returnToList.
        editorIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return AppFlow.follow(DetailsAlertActivity.class);
    }

    /**
     * Sets the editor's picker to hour:minute, saves, and feeds the result to the list;
     * returnToList asserts that the editor is finishing.
     */
    private void save(AlertsActivity alerts, DetailsAlertActivity details, int hour, int minute) {
        TimePicker picker = details.findViewById(R.id.datePicker_alert);
        picker.setHour(hour);
        picker.setMinute(minute);
        details.findViewById(R.id.button_save_create_alert).performClick();
        returnToList(alerts, details);
    }

    /** The editor's result reaches the list as the system would deliver it. */
    private void returnToList(AlertsActivity alerts, DetailsAlertActivity details) {
        assertTrue(details.isFinishing());
        // The list receives the editor's result code and data against the intent that started it,
        // as onActivityResult would; the idle lets the reload run.
        shadowOf(alerts).receiveResult(editorIntent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        idle();
    }

    /** A drag on the list: nested scroll through the CoordinatorLayout to the FAB's behaviour. */
    private static void scroll(RecyclerView rv, int dy) {
        rv.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        rv.scrollBy(0, dy);
        rv.stopNestedScroll(ViewCompat.TYPE_TOUCH);
        // The one-second idle runs delayed work on the main looper, so the FAB's hide or show has
        // finished before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds an unsaved alert due on all seven days at the given "HH:mm" text.
     */
    private static WorkSchedule alert(String hours, boolean enable) {
        WorkSchedule w = new WorkSchedule();
        w.setHours(hours);
        w.setEnable(enable);
        w.setMonday(true);
        w.setTuesday(true);
        w.setWednesday(true);
        w.setThursday(true);
        w.setFriday(true);
        w.setSaturday(true);
        w.setSunday(true);
        return w;
    }

    private static String hoursOf(View row) {
        return ((TextView) row.findViewById(R.id.tv_alert_hora)).getText().toString();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(alarmManager()).getScheduledAlarms();
    }

    /** Exactly one alarm: an alarm clock for that alert at that time of day. */
    private void assertAlarm(int uid, String hours) {
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        assertNotNull(alarms.get(0).getAlarmClockInfo());
        // The alarm's PendingIntent must carry the alert's uid as ALERT_ID; -1 means the extra is
        // missing.
        assertEquals(uid, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("ALERT_ID", -1));
        // The trigger time is read in the default time zone and formatted as HH:mm (7:45 becomes
        // "07:45"), so it compares directly with the stored hours text.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).triggerAtTime);
        assertEquals(hours, String.format(Locale.ROOT, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
    }

    private static void idle() {
        // Runs all work already posted to the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
