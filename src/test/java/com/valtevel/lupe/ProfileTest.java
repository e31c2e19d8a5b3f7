/*
 * Drives the profile and settings tabs end to end: each test logs in as empleado or geo through
 * openTab, taps settings rows through tap, follows the activity a row starts and checks what it
 * shows. Server failures are made by editing the stub store's seed between requests, either with
 * an empty array or by removing a key. Calendar checks find a day cell by its exact text and read
 * the colour filter of its background box while it is not selected. Dialog and toast contents are
 * read through Robolectric's latest-dialog and latest-toast shadows, so each check sees only the
 * newest one.
 */
package com.valtevel.lupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import apiserver.ApiStubServer;
import app.alert.AlertStore;
import app.helpers.AlarmScheduler;
import app.helpers.AppPreferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.valtevel.lupe.models.WorkSchedule;
import com.valtevel.lupe.ui.activities.AlertsActivity;
import com.valtevel.lupe.ui.activities.CalendarActivity;
import com.valtevel.lupe.ui.activities.ContadoresActivity;
import com.valtevel.lupe.ui.activities.InfoPersonalDataActivity;
import com.valtevel.lupe.ui.activities.MainActivity;
import com.valtevel.lupe.ui.activities.NotificationsActivity;
import com.valtevel.lupe.ui.activities.SaldoVacacionesActivity;
import com.valtevel.lupe.ui.activities.SolicitudesActivity;
import com.valtevel.lupe.ui.activities.SplashActivity;
import com.valtevel.lupe.widget.SettingsItemView;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile tab and settings tab, each run from the launcher against the stub API. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Kept so tests can change server.getStore().seed during the test and make later requests
     * return empty lists or fail.
     */
    private ApiStubServer server;
    private Context app;

    @Before
    public void setUp() {
        server = StubApi.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void profileRowsOpenTheirScreens() {
        MainActivity main = openTab("empleado", R.id.action_profile);
        // Row visibility depends on data loaded from the server, so the test waits for the
        // calendar row before reading the others.
        StubApi.waitUntil(() -> main.findViewById(R.id.ly_calendar_option).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_settings_solicitudes).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_saldos_vacaciones_option).getVisibility());
        // Rows and the screens they start are paired by index; getNextStartedActivity takes each
        // intent off the queue, so each check sees only the intent from its own tap.
        int[] rows = {R.id.activity_settings_profile, R.id.activity_settings_notifications, R.id.activity_settings_solicitudes,
                R.id.activity_settings_saldos_vacaciones, R.id.activity_settings_contadores, R.id.activity_settings_calendar};
        Class<?>[] screens = {InfoPersonalDataActivity.class, NotificationsActivity.class, SolicitudesActivity.class,
                SaldoVacacionesActivity.class, ContadoresActivity.class, CalendarActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(main, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void companyWithoutRequestsOrBalanceHidesThoseRows() {
        MainActivity main = openTab("geo", R.id.action_profile);
        StubApi.waitUntil(() -> main.findViewById(R.id.ly_calendar_option).getVisibility() == View.VISIBLE);
        // For geo's company the requests and vacation balance rows are GONE rather than just
        // invisible.
        assertEquals(View.GONE, main.findViewById(R.id.activity_settings_solicitudes).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ly_saldos_vacaciones_option).getVisibility());
    }

    @Test
    public void logoutDeletesAlarmsClearsPreferencesAndRestarts() {
        MainActivity main = openTab("empleado", R.id.action_profile);
        // An enabled alert every day at 08:00, stored and scheduled so logout has an alarm to
        // delete.
        WorkSchedule alert = new WorkSchedule();
        alert.setHours("08:00");
        alert.setMonday(true);
        alert.setTuesday(true);
        alert.setWednesday(true);
        alert.setThursday(true);
        alert.setFriday(true);
        alert.setSaturday(true);
        alert.setSunday(true);
        alert.setEnable(true);
        AlarmScheduler.createAlarm(main, AlertStore.insertAlert(alert));
        AlarmManager alarms = main.getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        tap(main, R.id.activity_settings_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertNull(AppPreferences.getToken());
        // -1 is the personal id read back once preferences are cleared.
        assertEquals(-1L, AppPreferences.getPersonalId());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("FROM_LOGOUT", false));
        // The splash intent carries exactly CLEAR_TASK and NEW_TASK, so the old task is gone when
        // it starts.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, splash.getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void personalDataShowsFieldsAndPhoto() {
        tap(openTab("empleado", R.id.action_profile), R.id.activity_settings_profile);
        InfoPersonalDataActivity info = AppFlow.follow(InfoPersonalDataActivity.class);
        ImageView photo = info.findViewById(R.id.iv_profile);
        StubApi.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        // The photo is the server's 8-pixel-wide bitmap, decoded once the request completes.
        assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        int[] fields = {R.id.et_num_empleado, R.id.et_dni, R.id.et_nombre, R.id.et_apellidos, R.id.et_email, R.id.et_telefono,
                R.id.et_empresa, R.id.et_centro, R.id.et_departamento, R.id.et_secciones, R.id.et_cargos};
        // Values are paired with the fields above by index.
        String[] values = {"0101", "00000001R", "Ana", "García López", "ana.garcia@empresa.example", "600000101",
                "Valtevel Demo S.L.", "Oficina central", "Administración", "Contabilidad", "Técnica"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], ((EditText) info.findViewById(fields[i])).getText().toString());
        }
    }

    @Test
    public void personalDataClosesWhenOfflineOrOnServerError() {
        MainActivity main = openTab("empleado", R.id.action_profile);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored for the second half.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(main, R.id.activity_settings_profile);
        // Offline, the screen finishes during creation and shows no_network.
        assertTrue(AppFlow.follow(InfoPersonalDataActivity.class).isFinishing());
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        // An empty personals list from the server makes the profile load fail, and the screen
        // closes with error_profile.
        server.getStore().seed.add("personals", new JsonArray());
        tap(main, R.id.activity_settings_profile);
        InfoPersonalDataActivity info = AppFlow.follow(InfoPersonalDataActivity.class);
        StubApi.waitUntil(info::isFinishing);
        assertEquals(app.getString(R.string.error_profile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vacationBalanceShowsFourLinesOrEightWithCarryOver() {
        MainActivity main = openTab("empleado", R.id.action_profile);
        ListView list = openBalance(main);
        assertEquals(8, list.getAdapter().getCount());
        // Index 3 is the pending days, 15; index 4 is last year's days, 4, present only with
        // carry-over on.
        assertEquals(app.getString(R.string.item_dias_pendientes) + ": 15", list.getAdapter().getItem(3));
        assertEquals(app.getString(R.string.item_dias_vacaciones_anyo_anterior) + ": 4", list.getAdapter().getItem(4));

        // Carry-over off drops the previous year's four lines, leaving four.
        AppPreferences.setVacationCarryOver(false);
        assertEquals(4, openBalance(main).getAdapter().getCount());

        // An empty vacaciones list ends in the balance error toast.
        server.getStore().seed.add("vacaciones", new JsonArray());
        tap(main, R.id.activity_settings_saldos_vacaciones);
        AppFlow.follow(SaldoVacacionesActivity.class);
        StubApi.waitUntil(() -> app.getString(R.string.error_saldos_vacaciones).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void calendarColoursTheScheduleDaysAndShowsTheTappedDay() {
        MainActivity main = openTab("empleado", R.id.action_profile);
        StubApi.waitUntil(() -> main.findViewById(R.id.ly_calendar_option).getVisibility() == View.VISIBLE);
        tap(main, R.id.activity_settings_calendar);
        CalendarActivity calendar = AppFlow.follow(CalendarActivity.class);
        View grid = calendar.findViewById(R.id.calendarView);
        StubApi.waitUntil(() -> calendar.findViewById(R.id.progressbar_calendar).getVisibility() != View.VISIBLE);

        ArrayList<View> previous = new ArrayList<>();
        grid.findViewsWithText(previous, "Mes anterior", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Clicks back once per month since January, e.g. 3 clicks in April; in January the button
        // is disabled, so the calendar goes no earlier than the current year.
        for (int m = LocalDate.now().getMonthValue(); m > 1; m--) previous.get(0).performClick();
        assertFalse(previous.get(0).isEnabled());

        LocalDate newYear = LocalDate.now().withDayOfYear(1);
        // TemporalAdjusters.next is strictly after the date, so these are the first Monday, Friday
        // and Saturday after 1 January.
        LocalDate monday = newYear.with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        LocalDate friday = newYear.with(TemporalAdjusters.next(DayOfWeek.FRIDAY));
        LocalDate saturday = newYear.with(TemporalAdjusters.next(DayOfWeek.SATURDAY));
        assertEquals(filter("#F44336"), boxFilter(grid, 1));
        assertEquals(filter("#4CAF50"), boxFilter(grid, monday.getDayOfMonth()));
        assertEquals(filter("#2196F3"), boxFilter(grid, friday.getDayOfMonth()));
        // Saturday's wrapper holds no inner drawable, so no box is drawn for it.
        assertNull(((DrawableWrapper) day(grid, saturday.getDayOfMonth()).getBackground()).getDrawable());

        // Tapping a day shows a dialog with that day's name from the schedule.
        day(grid, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Año Nuevo", dialogMessage());
        day(grid, monday.getDayOfMonth()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jornada partida", dialogMessage());
    }

    @Test
    public void calendarWithNoneOrSeveralAgendasShowsAnError() {
        MainActivity geo = openTab("geo", R.id.action_profile);
        StubApi.waitUntil(() -> geo.findViewById(R.id.ly_calendar_option).getVisibility() == View.VISIBLE);
        tap(geo, R.id.activity_settings_calendar);
        AppFlow.follow(CalendarActivity.class);
        // geo has several agendas for the current year, which the calendar reports in a dialog.
        StubApi.waitUntil(() -> app.getString(R.string.error_multiples_agendas_current_year).equals(dialogMessage()));

        server.getStore().seed.add("agendas", new JsonArray());
        tap(geo, R.id.activity_settings_calendar);
        AppFlow.follow(CalendarActivity.class);
        StubApi.waitUntil(() -> app.getString(R.string.error_none_agendas_current_year).equals(dialogMessage()));

        // one agenda, but the server fails on its schedules
        server.getStore().seed.add("agendas", JsonParser.parseString("[{\"id\": 8, \"personalIds\": [103]}]"));
        server.getStore().seed.remove("agendaHorarios");
        tap(geo, R.id.activity_settings_calendar);
        CalendarActivity calendar = AppFlow.follow(CalendarActivity.class);
        StubApi.waitUntil(() -> app.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress bar is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, calendar.findViewById(R.id.progressbar_calendar).getVisibility());
    }

    @Test
    public void biometricSwitchIsStoredAndFollowsTheBroadcast() {
        MainActivity main = openTab("empleado", R.id.action_settings);
        View row = main.findViewById(R.id.layout_access_biometric);
        TextView switchView = main.findViewById(R.id.activity_settings_personal_security_biometric)
                .findViewById(R.id.component_settings_switch);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertFalse(((android.widget.Checkable) switchView).isChecked());

        // the first-run question of the main screen answers yes and broadcasts the change
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The switch follows the broadcast sent by the answer without the tab being reopened.
        assertTrue(((android.widget.Checkable) switchView).isChecked());

        // Tapping the switch turns stored biometric access off.
        switchView.performClick();
        assertFalse(AppPreferences.isBiometricAccess());

        tap(main, R.id.activity_settings_alerts);
        assertEquals(AlertsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void biometricRowHiddenAndAccessOffWithoutBiometrics() {
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        // The device cannot authenticate while access was stored on before login.
        biometrics.setCanAuthenticate(false);
        AppPreferences.setBiometricAccess(true);
        MainActivity main = openTab("empleado", R.id.action_settings);
        assertEquals(View.GONE, main.findViewById(R.id.layout_access_biometric).getVisibility());
        // Opening settings resets the stored access to off as well as hiding the row.
        assertFalse(AppPreferences.isBiometricAccess());
    }

    @Test
    public void settingsRowsShowTheirAttributes() {
        MainActivity main = openTab("empleado", R.id.action_profile);
        View profile = main.findViewById(R.id.activity_settings_profile);
        TextView big = profile.findViewById(R.id.component_settings_item_singleline_big);
        assertEquals(app.getString(R.string.my_profile), big.getText().toString());
        assertEquals("", ((TextView) profile.findViewById(R.id.component_settings_item_title)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.component_settings_item_arrow).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.component_settings_switch).getVisibility());
        // The small image is INVISIBLE when no image is set, keeping its space.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.component_settings_item_image_small).getVisibility());
        assertEquals("font/roboto/Roboto-Medium.ttf", shadowOf(big.getTypeface()).getFontDescription().getFamilyName());
        View biometric = main.findViewById(R.id.activity_settings_personal_security_biometric);
        assertEquals(View.VISIBLE, biometric.findViewById(R.id.component_settings_switch).getVisibility());
        assertEquals(View.GONE, biometric.findViewById(R.id.component_settings_item_arrow).getVisibility());

        // Built from an attribute set to cover the title-plus-description layout with an image,
        // which no row on the screen uses.
        SettingsItemView twoLines = new SettingsItemView(main, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.settingsTitle, "Título")
                .addAttribute(R.attr.settingsDescription, "Descripción")
                .addAttribute(R.attr.settingsImage, "@drawable/ic_fingerprint")
                .build());
        assertEquals("Título", ((TextView) twoLines.findViewById(R.id.component_settings_item_title)).getText().toString());
        TextView description = twoLines.findViewById(R.id.component_settings_item_description);
        assertEquals("Descripción", description.getText().toString());
        assertEquals("font/roboto/Roboto-Regular.ttf", shadowOf(description.getTypeface()).getFontDescription().getFamilyName());
        ImageView image = twoLines.findViewById(R.id.component_settings_item_image_small);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
    }

    private static MainActivity openTab(String user, int tab) {
        MainActivity main = AppFlow.loginToMain(user, "secreto123");
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void tap(Activity activity, int rowId) {
        // Clicks the row's inner main container, not the row, then runs the looper so the started
        // activity or dialog is ready.
        activity.findViewById(rowId).findViewById(R.id.component_settings_item_main_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView openBalance(MainActivity main) {
        tap(main, R.id.activity_settings_saldos_vacaciones);
        ListView list = AppFlow.follow(SaldoVacacionesActivity.class).findViewById(R.id.lista_saldos_vacaciones);
        // Waits only for the adapter to be set; callers read its count and items.
        StubApi.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog or no message view exists, so waitUntil conditions can call
        // it before a dialog appears.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static CheckedTextView day(View grid, int dayOfMonth) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text containing the value, ignoring case, so day 1 also finds
        // 10, 11 or 21; the exact-text and CheckedTextView checks below keep only the day cell.
        grid.findViewsWithText(found, String.valueOf(dayOfMonth), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof CheckedTextView && ((TextView) view).getText().toString().equals(String.valueOf(dayOfMonth))) {
                return (CheckedTextView) view;
            }
        }
        throw new AssertionError("no day " + dayOfMonth);
    }

    /** The colour filter of the day's box as drawn while the day is not selected. */
    private static Object boxFilter(View grid, int dayOfMonth) {
        Drawable box = ((DrawableWrapper) day(grid, dayOfMonth).getBackground()).getDrawable();
        // An empty state set is the plain, unselected state; getCurrent then returns the
        // state-list item drawn for it.
        box.setState(new int[0]);
        return box.getCurrent().getColorFilter();
    }

    private static PorterDuffColorFilter filter(String colour) {
        // assertEquals with boxFilter relies on PorterDuffColorFilter comparing colour and mode,
        // so a new filter equals the one on the box.
        return new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_ATOP);
    }
}
