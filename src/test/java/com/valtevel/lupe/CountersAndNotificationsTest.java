/*
 * Runs the counters and notifications screens end to end against an ApiStubServer that is started
 * again for each test. Its store both supplies the data and keeps what the app writes back. Each
 * test logs in, picks the profile tab and opens a screen from its row. It then drives the floating
 * filter button, the paged list, the filter dialog with its date picker, and row clicks. Waiting
 * is explicit: idle runs the main-thread work that is due, and waitLoaded blocks until both
 * loading indicators are off. The expected counts follow from the store's seeded data.
 */
package com.valtevel.lupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import apiserver.ApiStubServer;
import app.helpers.DateRangeBounds;
import app.helpers.DateRangeFilter;
import app.helpers.TypefaceCache;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.JsonObject;
import com.valtevel.lupe.models.Notification;
import com.valtevel.lupe.ui.activities.ContadoresActivity;
import com.valtevel.lupe.ui.activities.MainActivity;
import com.valtevel.lupe.ui.activities.NotificationsActivity;
import com.valtevel.lupe.ui.adapters.ContadorAdapter;
import com.valtevel.lupe.ui.adapters.NotificacionAdapter;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Counters and notifications, opened from the profile tab against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CountersAndNotificationsTest {

    /**
     * Replaced in setUp before each test; the notifications test reads the read flag back from its
     * store.
     */
    private ApiStubServer server;

    @Before
    public void setUp() {
        server = StubApi.start();
        // Both ranges are process-wide singletons; a fresh app start holds none.
        DateRangeFilter.Companion.getInstance().clear();
        DateRangeBounds.Companion.getInstance().clear();
    }

    @Test
    public void countersPageClearFilterAndTotals() {
        ContadoresActivity screen = openFromProfile(R.id.activity_settings_contadores, ContadoresActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_contadores);
        TextView fab = screen.findViewById(R.id.fab_filter_contadores);
        waitLoaded(screen, R.id.swipeRefresh_contadores, R.id.progress_bar_contadores);
        // While a range is active the floating button offers to delete it, so its label is
        // delete_filter rather than filter.
        assertEquals(screen.getString(R.string.delete_filter), fab.getText().toString());

        fab.performClick(); // clears the default month: 45 days x 3 counters, pages of 20
        waitLoaded(screen, R.id.swipeRefresh_contadores, R.id.progress_bar_contadores);
        assertEquals(screen.getString(R.string.filter), fab.getText().toString());
        // With no range, the first page is full at 20 of the 135 summaries (45 days x 3 counters).
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling far past the end brings the last row into view, which asks for the next page;
        // 20 more make 40.
        list.scrollBy(0, 100_000);
        waitLoaded(screen, R.id.swipeRefresh_contadores, R.id.progress_bar_contadores);
        assertEquals(40, list.getAdapter().getItemCount());

        fab.performClick(); // no range now: the filter dialog, narrowed to today
        // Picks today as the start of the range, so only today's three summaries are listed.
        filterOnToday(screen, "FilterContadoresDialog", R.id.ly_date_since_filters_contadores);
        waitLoaded(screen, R.id.swipeRefresh_contadores, R.id.progress_bar_contadores);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(today(), ((ContadorAdapter) list.getAdapter()).getItem(i).getFecha());
        }

        screen.findViewById(R.id.btn_contador_total).performClick(); // sorted by name, descending
        waitLoaded(screen, R.id.swipeRefresh_contadores, R.id.progress_bar_contadores);
        // Descending by name puts "Horas..." before "Días..." before "Bolsa...", since H > D > B;
        // the hour counters show as hh:mm and the day counter as a decimal.
        assertEquals("Horas de formación 00:30", row(list, 0, R.id.tv_contador_nombre, R.id.tv_contador_valor));
        assertEquals("Días de libre disposición 0.1", row(list, 1, R.id.tv_contador_nombre, R.id.tv_contador_valor));
        assertEquals("Bolsa de horas 00:15", row(list, 2, R.id.tv_contador_nombre, R.id.tv_contador_valor));
    }

    @Test
    public void countersFirstListKeepsToTheDefaultMonth() {
        // The first eight characters of the ISO date are the "yyyy-MM-" prefix, dash included, so
        // startsWith matches only this month's dates.
        String month = today().substring(0, 8);
        // The first page must come from the month range the FAB shows as active. Of the current
        // month only today's three summaries remain; the earlier months are full.
        server.getStore().resumenContadores.removeIf(r -> r.get("fecha").getAsString().startsWith(month)
                && !r.get("fecha").getAsString().equals(today()));
        ContadoresActivity screen = openFromProfile(R.id.activity_settings_contadores, ContadoresActivity.class);
        waitLoaded(screen, R.id.swipeRefresh_contadores, R.id.progress_bar_contadores);
        RecyclerView list = screen.findViewById(R.id.rv_contadores);
        // A first page that ignored the default month would fill to 20 from the earlier months; 3
        // shows that only this month was asked for.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void notificationsPageFilterAndMarkRead() {
        NotificationsActivity screen = openFromProfile(R.id.activity_settings_notifications, NotificationsActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_notificaciones);
        waitLoaded(screen, R.id.swipeRefresh_notificaciones, R.id.progress_bar_notificaciones);
        // Notifications start with no range: a first page of 10, then a second page holding the 2
        // left.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100_000);
        waitLoaded(screen, R.id.swipeRefresh_notificaciones, R.id.progress_bar_notificaciones);
        assertEquals(12, list.getAdapter().getItemCount());

        // With no range active, the button opens the filter dialog at once, without a clearing
        // click first.
        screen.findViewById(R.id.fab_filter_notificaciones).performClick();
        filterOnToday(screen, "FilterNotificacionesDialog", R.id.ly_date_since_filters_notificaciones);
        waitLoaded(screen, R.id.swipeRefresh_notificaciones, R.id.progress_bar_notificaciones);
        assertEquals(1, list.getAdapter().getItemCount());

        Notification item = ((NotificacionAdapter) list.getAdapter()).getItem(0);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        TextView asunto = card.findViewById(R.id.tv_notificacion_asunto);
        // An unread item's subject is bold. assertSame expects TypefaceCache to return the same
        // instance for a given path.
        assertSame(TypefaceCache.loadTypeface("font/roboto/Roboto-Bold.ttf", screen), asunto.getTypeface());
        // Clicking the card switches the subject to regular at once and opens a dialog with the
        // notification's type as title and its text as message.
        card.performClick();
        assertSame(TypefaceCache.loadTypeface("font/roboto/Roboto-Regular.ttf", screen), asunto.getTypeface());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("SOLICITUD", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Tu solicitud de vacaciones ha sido aprobada",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        JsonObject stored = server.getStore().find(server.getStore().notificaciones, "id", item.getId());
        // The read flag reaches the store through a request that ends later, so the check waits
        // for it on the stored record.
        StubApi.waitUntil(() -> stored.get("leido").getAsBoolean());
    }

    @Test
    public void filterDialogsKeepThePickedDayWestOfUtc() throws Exception {
        LocalDate day = server.getStore().today.minusDays(2);
        TimeZone zone = TimeZone.getDefault();
        // Bogota is five hours behind UTC with no daylight saving. The picker's UTC midnight of a
        // day is 19:00 of the day before there, so reading it in the local zone would show one day
        // early.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            ContadoresActivity counters = openFromProfile(R.id.activity_settings_contadores, ContadoresActivity.class);
            waitLoaded(counters, R.id.swipeRefresh_contadores, R.id.progress_bar_contadores);
            // As in the counters test, the first click only removes the default month and the
            // second opens the dialog.
            counters.findViewById(R.id.fab_filter_contadores).performClick(); // clears the default month
            counters.findViewById(R.id.fab_filter_contadores).performClick();
            assertPickedDayShown(counters, "FilterContadoresDialog", R.id.ly_date_since_filters_contadores, day);

            NotificationsActivity notifications = openFromProfile(R.id.activity_settings_notifications, NotificationsActivity.class);
            notifications.findViewById(R.id.fab_filter_notificaciones).performClick();
            assertPickedDayShown(notifications, "FilterNotificacionesDialog", R.id.ly_date_since_filters_notificaciones, day);
        } finally {
            // TimeZone.setDefault is process-wide, so restoring it in finally keeps later tests in
            // the original zone even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    private static void assertPickedDayShown(FragmentActivity screen, String dialogTag, int sinceRowId, LocalDate day) throws Exception {
        idle();
        DialogFragment filter = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(dialogTag);
        PunchListTest.pickDay(filter, sinceRowId, day);
        // After PunchListTest.pickDay has chosen the day through the since row, tv_date_from must
        // show that same day as dd/MM/yyyy.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                ((TextView) filter.requireDialog().findViewById(R.id.tv_date_from)).getText().toString());
    }

    private static <T extends Activity> T openFromProfile(int rowId, Class<T> screen) {
        // Each call logs in from scratch through the splash and login screens, then selects the
        // profile tab.
        MainActivity main = AppFlow.loginToMain("empleado", "secreto123");
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.action_profile);
        idle();
        // The click goes to the row's inner main container, not to the row view itself.
        main.findViewById(rowId).findViewById(R.id.component_settings_item_main_container).performClick();
        return AppFlow.follow(screen);
    }

    /** Until the first-page spinner and the next-page bar are both off, then lays the list out. */
    private static void waitLoaded(Activity screen, int swipeId, int progressId) {
        SwipeRefreshLayout swipe = screen.findViewById(swipeId);
        View progress = screen.findViewById(progressId);
        // Runs the queued work first, so a load that is about to start is already marked as
        // refreshing when the wait checks it.
        idle();
        StubApi.waitUntil(() -> !swipe.isRefreshing() && progress.getVisibility() != View.VISIBLE);
        // Runs what the finished load posted before the test reads any rows.
        idle();
    }

    /** Opens the "since" picker of the filter dialog, picks today there and accepts the dialog. */
    private void filterOnToday(FragmentActivity screen, String dialogTag, int sinceRowId) {
        idle();
        DialogFragment filter = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(dialogTag);
        filter.requireDialog().findViewById(sinceRowId).performClick();
        idle();
        // The picker is added as a child of the filter dialog fragment, and the newest child is
        // taken as the one just opened.
        List<Fragment> children = filter.getChildFragmentManager().getFragments();
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) children.get(children.size() - 1);
        // MaterialDatePicker keys days by UTC midnight in milliseconds, so today is turned into
        // that instant with ZoneOffset.UTC, not the local zone.
        long day = LocalDate.parse(today()).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        assertTrue("today not offered", clickDay(picker.requireDialog().getWindow().getDecorView(), day));
        // confirm_button closes the picker with that day; after the idle, the filter dialog's
        // positive button applies the range.
        picker.requireDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        ((AlertDialog) filter.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks that day in the picker's month grid, as a tap on it does. */
    private static boolean clickDay(View view, long day) {
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (Long.valueOf(day).equals(grid.getAdapter().getItem(i))) {
                    // getChildAt counts only the cells on screen, so the position is shifted by
                    // the first visible one; the position also serves as the id passed.
                    return grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickDay(((ViewGroup) view).getChildAt(i), day)) return true;
            }
        }
        return false;
    }

    /**
     * Joins the texts of the given views in one row with single spaces, for example name and value
     * into "Bolsa de horas 00:15"; the row must be laid out, or the holder lookup gives null.
     */
    private static String row(RecyclerView list, int position, int... textIds) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder text = new StringBuilder();
        for (int id : textIds) text.append(text.length() == 0 ? "" : " ").append(((TextView) item.findViewById(id)).getText());
        return text.toString();
    }

    private String today() {
        // The store's today as ISO text, so the date checks follow the store rather than the JVM
        // clock.
        return server.getStore().today.toString();
    }

    private static void idle() {
        // Runs every task due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
