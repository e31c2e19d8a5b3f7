/*
 * Drives the punch list tab end to end under Robolectric. Each test seeds the stub API server's
 * store with JSON punches, logs in through AppFlow, opens the list and polls with
 * StubApi.waitUntil until the asynchronous load settles. The adapter interleaves DateHolder day
 * headers with Punch rows, newest first, so an expected count is the punches plus one header per
 * day shown. The tests cover paging, pull-to-refresh, the empty and error views, weekly and
 * monthly presence totals, and date filters held in the process-wide DatePresetFilter. They also
 * cover proof uploads that start by swiping a row and choosing camera or gallery.
 */
package com.valtevel.lupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import apiserver.StubStore;
import app.clockin.MarcajesFragment;
import app.helpers.DatePresetFilter;
import app.helpers.SwipeTouchCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.valtevel.lupe.models.DateHolder;
import com.valtevel.lupe.models.Punch;
import com.valtevel.lupe.ui.activities.MainActivity;
import com.valtevel.lupe.ui.adapters.MarcajeAdapter;
import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Set;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The punch list tab, from the launcher against the stub API server. */
@RunWith(RobolectricTestRunner.class)
public class PunchListTest {

    /** An 8x8 PNG, the image a camera or gallery hands back. */
    private static final byte[] IMAGE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOQ63iKFTEMLQkAZEJiwfzHOWwAAAAASUVORK5CYII=");

    private final Application app = RuntimeEnvironment.getApplication();
    private StubStore store;

    @Before
    public void setUp() throws Exception {
        // Every test seeds and reads the store of the stub server returned here, and all the
        // helpers below write into it.
        store = StubApi.start().getStore();
        // The filter is a singleton that outlives a test, so it is cleared before and after each
        // test; a preset left behind would narrow the next test's list.
        DatePresetFilter.Companion.getInstance().clear();
    }

    @After
    public void tearDown() throws Exception {
        DatePresetFilter.Companion.getInstance().clear();
    }

    // ---- list, paging and refresh ----

    @Test
    public void listPagesOnScrollUnderDateHeaders() {
        // Two punches a day for days 4 to 8, plus an extra one at noon on day 5, on top of the
        // store's own punches, make 17 in all.
        for (int day = 4; day <= 8; day++) {
            addPunch(day, "08:00", "ENTRADA");
            addPunch(day, "14:00", "SALIDA");
        }
        addPunch(5, "12:00", "SALIDA");
        MarcajesFragment fragment = openPunchList();
        MarcajeAdapter adapter = adapter(fragment);
        // first page: 10 of the 17 punches, newest first (days 1–4 and two of day 5), under day headers
        assertEquals(15, adapter.getItemCount());
        // Ten punches under five day headers give 15 rows: the day-1 header is row 0, day 2's is
        // row 3 and day 5's is row 12, followed by day 5's 14:00 and 12:00 punches.
        assertEquals(day(1), ((DateHolder) adapter.getItem(0)).getFecha());
        assertEquals("15:45", ((Punch) adapter.getItem(1)).formatFecha("HH:mm"));
        assertEquals(day(2), ((DateHolder) adapter.getItem(3)).getFecha());
        assertEquals(day(5), ((DateHolder) adapter.getItem(12)).getFecha());

        ((RecyclerView) fragment.requireView().findViewById(R.id.rv_marcajes)).scrollToPosition(14);
        // Showing row 14, the last row, makes the list fetch the next page; 7 more punches plus
        // headers for days 6, 7 and 8 bring the count to 25.
        StubApi.waitUntil(() -> adapter.getItemCount() == 25);
        // the rest of day 5 goes on under its header, then days 6–8
        assertEquals("08:00", ((Punch) adapter.getItem(15)).formatFecha("HH:mm"));
        // Day 5's 08:00 punch lands at row 15 under the header already shown, so day 6's header
        // comes next at 16.
        assertEquals(day(6), ((DateHolder) adapter.getItem(16)).getFecha());
        assertEquals(day(8), ((DateHolder) adapter.getItem(22)).getFecha());
    }

    @Test
    public void refreshShowsNewPunchesThenEmptyAndErrorViews() {
        MarcajesFragment fragment = openPunchList();
        TextView emptyView = fragment.requireView().findViewById(R.id.empty_view_marcajes);
        // With nothing added, the store's own punches give 9 rows.
        assertEquals(9, adapter(fragment).getItemCount());

        // Two punches today add a header and two rows, taking 9 to 12, with 00:30 listed above
        // 00:20.
        addPunch(0, "00:30", "ENTRADA");
        addPunch(0, "00:20", "PAUSA"); // a direction the app does not know gets the question mark
        refresh(fragment);
        assertEquals(12, adapter(fragment).getItemCount());
        assertEquals(day(0), ((DateHolder) adapter(fragment).getItem(0)).getFecha());
        // Row 2 is the 00:20 PAUSA punch.
        ImageView icon = holder(fragment.requireView().findViewById(R.id.rv_marcajes), 2).itemView.findViewById(R.id.icon_marcaje);
        // Drawables loaded from the same resource share a ConstantState, so comparing those checks
        // the icon without comparing instances.
        assertEquals(ContextCompat.getDrawable(app, R.drawable.ic_question_mark).getConstantState(), icon.getDrawable().getConstantState());
        assertEquals(View.GONE, emptyView.getVisibility());

        // An empty answer leaves no rows, and the empty view shows the no-punches text.
        store.marcajes.clear();
        refresh(fragment);
        assertEquals(0, adapter(fragment).getItemCount());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(app.getString(R.string.without_marcajes), emptyView.getText().toString());

        // a stored punch the server cannot read makes GET marcajes answer 400
        addPunch(0, "00:30", "ENTRADA").addProperty("fecha", "sin fecha");
        // After the failed load the empty view stays, but its text switches to the network error,
        // which is also shown as a toast.
        refresh(fragment);
        assertEquals(app.getString(R.string.error_network), emptyView.getText().toString());
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    // ---- presence totals ----

    @Test
    public void presenceTotalsShowServerHoursAsHoursAndMinutes() {
        // Starts from an empty store so the totals hold only the punches below.
        store.marcajes.clear();
        // The week starts on the Monday on or before today and the month on its 1st; either one
        // can fall on today.
        LocalDate monday = store.today.with(DayOfWeek.MONDAY);
        LocalDate first = store.today.withDayOfMonth(1);
        addPunch(0, "00:10", "ENTRADA");
        addPunch(0, "07:30", "SALIDA");
        addPunch(daysAgo(monday), "08:00", "ENTRADA");
        addPunch(daysAgo(monday), "09:15", "SALIDA");
        addPunch(daysAgo(first), "10:00", "ENTRADA");
        addPunch(daysAgo(first), "10:15", "SALIDA");
        // Forty days back always falls before both the Monday and the 1st, so this hour counts in
        // neither total.
        addPunch(40, "08:00", "ENTRADA");
        addPunch(40, "09:00", "SALIDA");
        MarcajesFragment fragment = openPunchList();
        TextView weekly = fragment.requireView().findViewById(R.id.presencia_semanal_value);
        TextView monthly = fragment.requireView().findViewById(R.id.presencia_mensual_value);
        // The totals load separately from the list, so the test waits until both fields have text.
        StubApi.waitUntil(() -> weekly.getText().length() > 0 && monthly.getText().length() > 0);
        // 7:20 today, 1:15 on Monday, 0:15 on the 1st; the week and the month overlap on some dates
        assertEquals(first.isBefore(monday) ? "08:35" : "08:50", weekly.getText().toString());
        // The week always has 7:20 plus 1:15, which is 08:35, and adds 0:15 for 08:50 when the 1st
        // is not before Monday; the month always has 7:20 plus 0:15, which is 07:35, and adds 1:15
        // when Monday is not before the 1st.
        assertEquals(monday.isBefore(first) ? "07:35" : "08:50", monthly.getText().toString());

        // An unreadable stored date makes the next load fail, and both totals then read "0:0".
        addPunch(0, "08:00", "ENTRADA").addProperty("fecha", "sin fecha");
        fragment.onRefresh();
        StubApi.waitUntil(() -> weekly.getText().toString().equals("0:0") && monthly.getText().toString().equals("0:0"));
    }

    // ---- filters ----

    @Test
    public void todayPresetNarrowsListAndFabClearsIt() {
        // One punch today makes 11 rows: the 9 seeded rows plus a header and the punch.
        addPunch(0, "00:30", "ENTRADA");
        MarcajesFragment fragment = openPunchList();
        TextView fab = fragment.requireView().findViewById(R.id.fab_filter);
        assertEquals(11, adapter(fragment).getItemCount());

        Dialog dialog = openFilterDialog(fragment).requireDialog();
        // The today preset leaves only today's header and punch, closes the dialog and relabels
        // the button to clear the filter.
        dialog.findViewById(R.id.btn_today).performClick();
        StubApi.waitUntil(() -> !refreshing(fragment) && adapter(fragment).getItemCount() == 2);
        assertFalse(dialog.isShowing());
        assertEquals(day(0), ((DateHolder) adapter(fragment).getItem(0)).getFecha());
        assertEquals(app.getString(R.string.delete_filter), fab.getText().toString());

        // Pressing the relabelled button clears the preset in the singleton and restores all 11
        // rows and the filter label.
        fab.performClick();
        StubApi.waitUntil(() -> !refreshing(fragment) && adapter(fragment).getItemCount() == 11);
        assertFalse(DatePresetFilter.Companion.getInstance().hasFilter());
        assertEquals(app.getString(R.string.filter), fab.getText().toString());
    }

    @Test
    public void rangeFromBoundedDatePickersNarrowsList() throws Exception {
        MarcajesFragment fragment = openPunchList();
        DialogFragment filter = openFilterDialog(fragment);
        LocalDate today = store.today;

        // picked on a device west of UTC: the picker's UTC-midnight days stay the same days
        TimeZone zone = TimeZone.getDefault();
        // In a zone west of UTC, a UTC-midnight day read in the device zone is the evening before,
        // so the date shown proves the app keeps it as the same day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            MaterialDatePicker<?> since = pickDay(filter, R.id.ly_date_since_filters_marcajes, today.minusDays(2));
            CalendarConstraints.DateValidator bounds =
                    ((CalendarConstraints) since.requireArguments().getParcelable("CALENDAR_CONSTRAINTS_KEY")).getDateValidator();
            // from the month of a year ago up to today
            LocalDate yearAgo = LocalDate.now().minusYears(1).withDayOfMonth(2);
            // The range must run from the 2nd of the month a year back up to today, and must
            // reject tomorrow and the day two days before that 2nd.
            assertTrue(bounds.isValid(utcMidnight(today)) && bounds.isValid(utcMidnight(yearAgo)));
            assertFalse(bounds.isValid(utcMidnight(today.plusDays(1))) || bounds.isValid(utcMidnight(yearAgo.minusDays(2))));
            // Since and until are both set to two days ago.
            pickDay(filter, R.id.ly_date_until_filters_marcajes, today.minusDays(2));
            assertEquals(day(2), ((TextView) filter.requireDialog().findViewById(R.id.tv_date_to)).getText().toString());
        } finally {
            // Restored in finally, so a failing assertion cannot leak the zone into later tests.
            TimeZone.setDefault(zone);
        }

        ((android.app.AlertDialog) filter.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming applies the range; day 2 gives one header and two punches, newest first.
        StubApi.waitUntil(() -> !refreshing(fragment) && adapter(fragment).getItemCount() == 3);
        assertEquals(day(2), ((DateHolder) adapter(fragment).getItem(0)).getFecha());
        assertEquals("15:00", ((Punch) adapter(fragment).getItem(1)).formatFecha("HH:mm"));
        assertEquals("08:30", ((Punch) adapter(fragment).getItem(2)).formatFecha("HH:mm"));
    }

    // ---- proofs (justificantes) ----

    @Test
    public void swipedPunchUploadsCameraPhotoAsProof() throws Exception {
        MarcajesFragment fragment = openPunchList();
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_marcajes);
        SwipeTouchCallback swipe = swipeCallback(list);
        int rejected = position(fragment, "RECHAZADO");
        // only punches with an id and no or a rejected proof swipe; headers never do
        assertEquals(ItemTouchHelper.LEFT, swipe.getSwipeDirs(list, holder(list, rejected)) & ItemTouchHelper.LEFT);
        // Only the LEFT bit was checked above; an accepted proof and the header at row 0 must
        // allow no swipe at all.
        assertEquals(0, swipe.getSwipeDirs(list, holder(list, position(fragment, "ACEPTADO"))));
        assertEquals(0, swipe.getSwipeDirs(list, holder(list, 0)));
        // The id is read before swiping so that the upload can be matched to this punch.
        long id = ((Punch) adapter(fragment).getItem(rejected)).getId();

        MainActivity main = (MainActivity) fragment.requireActivity();
        swipe.onSwiped(holder(list, rejected), ItemTouchHelper.LEFT);
        // a camera app on the device
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // An activity that answers image-capture intents, so the app's capture request finds a
        // camera to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        chooseOption(0);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output URI comes from the app's file provider; the photo is expected at the file it
        // points to.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.valtevel.lupe.provider", output.getAuthority());
        // Writes the image where a camera would, in the external pictures folder under the URI's
        // last segment, before reporting RESULT_OK with no data.
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), IMAGE);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertProofShown(fragment, id);
        // the row of that punch shows the pending (sent) status
        int row = position(fragment, "ENVIADO");
        // After the reload the ENVIADO row is the swiped punch, and its status dot shows the
        // yellow drawable.
        assertEquals(id, (long) ((Punch) adapter(fragment).getItem(row)).getId());
        View dot = holder(list, row).itemView.findViewById(R.id.view_point_status_justificante);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(ContextCompat.getDrawable(app, R.drawable.drawable_point_yellow).getConstantState(), dot.getBackground().getConstantState());
    }

    @Test
    public void swipedPunchUploadsGalleryImageAsProof() throws Exception {
        MarcajesFragment fragment = openPunchList();
        RecyclerView list = fragment.requireView().findViewById(R.id.rv_marcajes);
        // Row 1 is the first punch, under the day header at row 0.
        long id = ((Punch) adapter(fragment).getItem(1)).getId();

        MainActivity main = (MainActivity) fragment.requireActivity();
        swipeCallback(list).onSwiped(holder(list, 1), ItemTouchHelper.LEFT);
        assertEquals("the swiped row stays listed", 9, adapter(fragment).getItemCount());
        chooseOption(1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The gallery request wraps an ACTION_GET_CONTENT intent inside a chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File image = new File(app.getCacheDir(), "galeria.png");
        Files.write(image.toPath(), IMAGE);
        // The picked file is a .png, yet assertProofShown still expects an upload name that ends
        // in .jpg.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        assertProofShown(fragment, id);
        // with its proof sent the punch no longer swipes
        int row = position(fragment, "ENVIADO");
        assertEquals(0, swipeCallback(list).getSwipeDirs(list, holder(list, row)));

        // a proof for the rejected punch whose answer comes once the list's view is gone
        swipeCallback(list).onSwiped(holder(list, position(fragment, "RECHAZADO")), ItemTouchHelper.LEFT);
        chooseOption(1);
        pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Capping the fragment at CREATED destroys its view before the second upload's answer
        // comes back.
        main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.CREATED).commitNow();
        StubApi.waitUntil(() -> store.justificantes.size() == 2);
        // The pause and the idle let the answer arrive and its main-thread work run against the
        // missing view; the test fails if that work throws.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- helpers ----

    private MarcajesFragment openPunchList() {
        // Logs in with the stub server's employee credentials and switches the bottom bar to the
        // punch tab, whose fragment has the tag "2".
        MainActivity main = AppFlow.loginToMain("empleado", "secreto123");
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.action_marcajes);
        MarcajesFragment fragment = (MarcajesFragment) main.getSupportFragmentManager().findFragmentByTag("2");
        // The wait needs at least one row, so a test that empties the store must add punches
        // before it opens the list.
        StubApi.waitUntil(() -> fragment.isVisible() && !refreshing(fragment) && adapter(fragment).getItemCount() > 0);
        return fragment;
    }

    private JsonObject addPunch(int daysAgo, String hora, String sentido) {
        JsonObject punch = new JsonObject();
        // Ids come from the store, so they don't collide with its own punches.
        punch.addProperty("id", store.newId());
        punch.addProperty("personalId", 101);
        // The date is written in UTC with a +0000 offset: daysAgo 0 and "08:00" give today's date
        // followed by T08:00:00+0000.
        punch.addProperty("fecha", store.today.minusDays(daysAgo) + "T" + hora + ":00+0000");
        punch.addProperty("sentido", sentido);
        // The punch is already in the store when it is returned, so later edits to it show up in
        // the next load.
        store.marcajes.add(punch);
        return punch;
    }

    private int daysAgo(LocalDate day) {
        // Counts whole days from that date up to today, giving 0 when the date is today.
        return (int) java.time.temporal.ChronoUnit.DAYS.between(day, store.today);
    }

    /** The header text of that day, as the app shows it (device zone). */
    private String day(int daysAgo) {
        // Noon UTC moved into the device zone keeps the same calendar day for any offset under 12
        // hours, which matches the header the app shows.
        return store.today.minusDays(daysAgo).atTime(12, 0).atOffset(ZoneOffset.UTC)
                .atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    private static MarcajeAdapter adapter(Fragment fragment) {
        return (MarcajeAdapter) ((RecyclerView) fragment.requireView().findViewById(R.id.rv_marcajes)).getAdapter();
    }

    private static boolean refreshing(Fragment fragment) {
        return ((SwipeRefreshLayout) fragment.requireView().findViewById(R.id.swipeRefresh_marcajes)).isRefreshing();
    }

    /** A pull on the list: the fragment is the SwipeRefreshLayout's listener. */
    private static void refresh(MarcajesFragment fragment) {
        fragment.onRefresh();
        // Waits only for the spinner to stop; the caller checks the counts.
        StubApi.waitUntil(() -> !refreshing(fragment));
    }

    private static DialogFragment openFilterDialog(MarcajesFragment fragment) {
        // The filter button shows the dialog through the parent fragment manager, and idling the
        // main looper runs that transaction before the lookup.
        fragment.requireView().findViewById(R.id.fab_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("FilterMarcajesDialog");
    }

    /**
     * Opens that row's date picker and picks a day: confirming hands the picker's UTC-midnight
     * selection to its positive-button listeners, then it closes.
     */
    @SuppressWarnings("unchecked")
    static MaterialDatePicker<?> pickDay(DialogFragment filter, int row, LocalDate day) throws Exception {
        filter.requireDialog().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDatePicker<?> picker = null;
        // The MaterialDatePicker in the filter's child manager is the picker that was just opened;
        // if there are several, the last one wins.
        for (Fragment f : filter.getChildFragmentManager().getFragments()) if (f instanceof MaterialDatePicker) picker = (MaterialDatePicker<?>) f;
        // The positive-button listeners are private, so they are reached by reflection and called
        // with the chosen day.
        Field listeners = MaterialDatePicker.class.getDeclaredField("onPositiveButtonClickListeners");
        listeners.setAccessible(true);
        // Iterates over a copy, so a listener that changes the set during the call cannot disturb
        // the loop.
        for (Object listener : ((Set<Object>) listeners.get(picker)).toArray()) {
            ((MaterialPickerOnPositiveButtonClickListener<Long>) listener).onPositiveButtonClick(utcMidnight(day));
        }
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static long utcMidnight(LocalDate day) {
        // The start of the day in UTC, in epoch milliseconds, which is the form the picker's
        // selection takes.
        return day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    private static int position(MarcajesFragment fragment, String estadoJustificante) {
        MarcajeAdapter adapter = adapter(fragment);
        // The instanceof check skips headers, and the first matching punch wins.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof Punch && estadoJustificante.equals(((Punch) adapter.getItem(i)).getEstadoJustificante())) return i;
        }
        // Fails the test and names the missing state, rather than returning a position.
        throw new AssertionError("no punch with proof " + estadoJustificante);
    }

    /** The SwipeTouchCallback the fragment attached to its list through an ItemTouchHelper. */
    private static SwipeTouchCallback swipeCallback(RecyclerView list) throws Exception {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // ItemTouchHelper attaches itself to the list as an item decoration, so the decorations
        // are scanned for it and its private mCallback is read.
        for (int i = 0; ; i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) return (SwipeTouchCallback) callback.get(list.getItemDecorationAt(i));
        }
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Scrolling makes the list bind a holder for that position, and the wait covers the layout
        // pass that follows.
        list.scrollToPosition(position);
        StubApi.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Picks camera (0) or gallery (1) in the proof dialog; TedPermission answers granted. */
    private void chooseOption(int which) {
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Granting the permissions up front makes TedPermission's screen report them as granted;
        // its provider is set up before that screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(TedPermissionProvider.class);
        ListView items = options.getListView();
        // The click makes the app start TedPermission's screen, which is built and run; idling the
        // main looper then lets the granted callback start the camera or gallery request.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(TedPermissionActivity.class, ask).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertProofShown(MarcajesFragment fragment, long id) {
        // Waits for the first proof, then checks that it names this punch, has a .jpg name and a
        // size above zero.
        StubApi.waitUntil(() -> !store.justificantes.isEmpty());
        assertEquals(id, store.justificantes.get(0).get("marcajeId").getAsLong());
        assertTrue(store.justificantes.get(0).get("name").getAsString().endsWith(".jpg"));
        assertTrue(store.justificantes.get(0).get("size").getAsInt() > 0);
        // The stub server marks the punch ENVIADO once its proof is stored.
        assertEquals("ENVIADO", store.find(store.marcajes, "id", id).get("estadoJustificante").getAsString());
        // The success toast and a reload back to 9 rows show that the app handled the answer.
        StubApi.waitUntil(() -> app.getString(R.string.justificante_send_success).equals(ShadowToast.getTextOfLatestToast())
                && !refreshing(fragment) && adapter(fragment).getItemCount() == 9);
    }
}
