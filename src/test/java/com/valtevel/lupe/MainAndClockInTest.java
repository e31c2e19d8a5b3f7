/*
 * Drives the main screen end to end under Robolectric: each test logs in through the launcher and
 * login screens, then works the bottom tabs, the clock-in cards, the first-run biometric and
 * location prompts and the punch-with-incident screen. Assertions read both the UI and the stub
 * server's store, where appPunches picks out the punches the app itself sent. Location runs
 * through a shadow of the fused client that forwards GPS fixes simulated on Robolectric's
 * LocationManager. The main looper is paused and only advanced by idleFor or idle, so each
 * asynchronous step the app takes happens only when a test lets the looper run. setUp takes a new
 * store and clears the shared CoordinatesStore before each test.
 */
package com.valtevel.lupe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.StubStore;
import app.clockin.MarcajesFragment;
import app.helpers.AppPreferences;
import app.helpers.CoordinatesStore;
import app.helpers.NotificationHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.gson.JsonObject;
import com.valtevel.lupe.models.Punch;
import com.valtevel.lupe.ui.activities.LoginActivity;
import com.valtevel.lupe.ui.activities.MainActivity;
import com.valtevel.lupe.ui.activities.MarcajeConIncidenciaActivity;
import io.reactivex.plugins.RxJavaPlugins;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen and clocking in, run from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainAndClockInTest.ShadowFusedLocationClient.class)
public class MainAndClockInTest {

    /**
     * Format of the "fecha" strings in punches; Z reads and writes numeric offsets such as +0000,
     * so the header test can parse seed dates and the duplicate test can write a UTC date in the
     * same form.
     */
    private static final DateTimeFormatter PUNCH_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Taken again in every setUp; tests read its marcajes list and add to it directly, between the
     * app's requests.
     */
    private StubStore store;
    /**
     * The Application the activities run in, used for strings, system services, local broadcasts
     * and the intents it has started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * No Google Play services on a Robolectric device: the real fused client fails there
     * (ApiException 17). This stands in for Play services only: GPS fixes that Robolectric's
     * LocationManager gets reach the app's LocationCallback as a LocationResult.
     */
    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocationClient {
        /**
         * Every listener registered through requestLocationUpdates. removeLocationUpdates
         * unregisters all of them whatever callback it is given, so removing any callback stops
         * every update.
         */
        private final List<LocationListener> listeners = new ArrayList<>();

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            // Wraps each GPS fix in a one-element LocationResult, the form the app's
            // LocationCallback receives from Play services.
            LocationListener listener = fix -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
            // Only the GPS provider is used, with the request's interval as minimum time and no
            // minimum distance, on the app's looper; a fix therefore reaches the app only when a
            // test simulates one on GPS and then runs that looper.
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, looper);
            listeners.add(listener);
            // An already completed task with a null result, so the app's success path runs and no
            // failure is ever reported.
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            // Unregisters each listener and empties the list, so a later request starts with no
            // leftover listeners.
            for (LocationListener listener : listeners) locationManager().removeUpdates(listener);
            listeners.clear();
            return Tasks.forResult(null);
        }
    }

    @Before
    public void setUp() {
        // Keeps the store of the stub API started for this test; appPunches and the tests that
        // seed extra punches go through it.
        store = StubApi.start().getStore();
        // the app process is fresh in each test: no location fix from an earlier one
        CoordinatesStore.INSTANCE.clear();
    }

    /**
     * Looked up each time from the current Application, so the static shadow and the tests both
     * reach the LocationManager that simulateLocation feeds.
     */
    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Moves the paused main looper's clock forward and runs every task due within that span; tests
     * use it both to let posted UI work run and to step past app timers such as the 1 s location
     * interval.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launcher intent → login → the MainActivity that login starts, created and resumed. */
    private ActivityController<MainActivity> login(Intent splashIntent, String user) {
        LoginActivity login = AppFlow.openLogin(splashIntent);
        ((EditText) login.findViewById(ViewIds.userEditText)).setText(user);
        ((EditText) login.findViewById(ViewIds.passwordEditText)).setText("secreto123");
        // Clicks login, then waits for the login screen to finish so the MainActivity intent it
        // started is there to read.
        login.findViewById(ViewIds.loginButton).performClick();
        StubApi.waitUntil(login::isFinishing);
        // Builds the MainActivity from the intent login started; setup() creates, starts and
        // resumes it, and returning the controller lets tests pause, stop, destroy or recreate it,
        // which loginToMain's plain activity does not allow.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Main screen of empleado once the clock-in tab has its last punch. */
    private static MainActivity clockInTab() {
        MainActivity main = AppFlow.loginToMain("empleado", "secreto123");
        // The two cards alternate with the last punch, so either one becoming enabled shows the
        // last punch has arrived.
        StubApi.waitUntil(() -> card(main, true).isEnabled() || card(main, false).isEnabled());
        return main;
    }

    /**
     * true picks the clock-in card, false the clock-out card.
     */
    private static View card(Activity activity, boolean entrada) {
        return activity.findViewById(entrada ? R.id.button_fichar_entrada : R.id.button_fichar_salida);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Punches the app sent (metodoMarcajeId 2); the seed's have 1. */
    private List<JsonObject> appPunches() {
        List<JsonObject> sent = new ArrayList<>();
        // The loop runs over a copy of store.marcajes, so a punch added while it runs does not
        // disturb it; store order is kept, so index 0 is the first punch the app sent.
        for (JsonObject punch : new ArrayList<>(store.marcajes)) {
            if (punch.get("metodoMarcajeId").getAsInt() == 2) sent.add(punch);
        }
        return sent;
    }

    private List<Intent> received(String action) {
        List<Intent> intents = new ArrayList<>();
        // The receiver is never unregistered and adds every matching intent to the returned list
        // until the test ends; call this before the action is sent, as earlier broadcasts are not
        // kept.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intents.add(intent);
            }
        }, new IntentFilter(action));
        return intents;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog dialog, int which) {
        // Clicks the button, then runs 10 ms of the looper so the work the click posts is done
        // before the test asserts.
        dialog.getButton(which).performClick();
        idleFor(10);
    }

    @Test
    public void tabsSwapFragmentsReselectScrollsToTopAndBackReturnsToFichar() {
        MainActivity main = AppFlow.loginToMain("empleado", "secreto123");
        BottomNavigationView nav = main.findViewById(R.id.main_navigation);
        FragmentManager fragments = main.getSupportFragmentManager();
        // Tabs and fragment tags are paired by index: marcajes "2", profile "4", settings "3",
        // fichar "1".
        int[] tabs = {R.id.action_marcajes, R.id.action_profile, R.id.action_settings, R.id.action_fichar};
        String[] tags = {"2", "4", "3", "1"};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            idleFor(10);
            for (int j = 0; j < tags.length; j++) {
                androidx.fragment.app.Fragment tab = fragments.findFragmentByTag(tags[j]);
                // After selecting tab i, only the fragment tagged tags[i] may be present and
                // shown; any other is hidden or not created yet.
                assertEquals(tags[i] + " shows " + tags[j], i == j, tab != null && !tab.isHidden());
            }
        }

        nav.setSelectedItemId(R.id.action_marcajes);
        RecyclerView list = main.findViewById(R.id.rv_marcajes);
        // The marcajes list must hold its 9 rows before scrolling, or scrollToPosition(8) has
        // nothing to reach.
        StubApi.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9);
        list.scrollToPosition(8);
        idleFor(100);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // The list must be away from the top first, so the reselect below has something to undo.
        assertTrue(rows.findFirstVisibleItemPosition() > 0);
        // Selecting the tab already selected should bring the list back to its first row; the long
        // idle gives the scroll time to run on the looper.
        nav.setSelectedItemId(R.id.action_marcajes);
        idleFor(3000);
        assertEquals(0, rows.findFirstVisibleItemPosition());

        // First back from a tab other than fichar returns to fichar and hides marcajes; a second
        // back finishes the activity.
        main.onBackPressed();
        idleFor(10);
        assertEquals(R.id.action_fichar, nav.getSelectedItemId());
        assertFalse(fragments.findFragmentByTag("1").isHidden());
        assertTrue(fragments.findFragmentByTag("2").isHidden());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void marcajesShortcutOpensTheMarcajesTab() {
        // The launcher intent's action "MARCAJES" must carry through login to the main screen,
        // which then opens the marcajes tab instead of fichar.
        MainActivity main = login(new Intent("MARCAJES"), "empleado").get();
        StubApi.waitUntil(() -> ((BottomNavigationView) main.findViewById(R.id.main_navigation)).getSelectedItemId() == R.id.action_marcajes);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("2").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isHidden());
    }

    @Test
    public void firstRunBiometricQuestionStoresTheAnswerThenAsksForLocation() {
        // The shadow BiometricManager reports the device can authenticate, which is what makes the
        // first-run question appear.
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        // Registered before login so the broadcast sent when the question is answered is caught.
        List<Intent> biometricBroadcasts = received("BROADCAST_SET_BIOMETRIC_ACCESS");
        MainActivity main = AppFlow.loginToMain("geo", "secreto123");
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.access_biometric), message(question));
        assertNull("location is asked only after the answer", shadowOf(main).getLastRequestedPermission());

        press(question, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppPreferences.isBiometricAsked());
        assertTrue(AppPreferences.isBiometricAccess());
        assertEquals(1, biometricBroadcasts.size());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);

        // -1 is PackageManager.PERMISSION_DENIED; the app should answer with a toast and store no
        // location.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        assertEquals(app.getString(R.string.permission_location_error), ShadowToast.getTextOfLatestToast());
        assertFalse(CoordinatesStore.INSTANCE.hasLocation());
    }

    @Test
    public void geolocatedUserGetsOneLocationFixThatHisPunchCarries() {
        // GPS off before login, so granting location leads to the GPS error dialog instead of a
        // fix.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = AppFlow.loginToMain("geo", "secreto123");
        // Declining biometrics still moves on to the location request.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted on the shadow app as well as reported with 0,
        // PackageManager.PERMISSION_GRANTED, so any later permission check by the app also passes.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});

        AlertDialog gpsDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.gps_error), message(gpsDialog));
        press(gpsDialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button opens the location source settings for a result; the intent
        // is kept to answer it later.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        StubApi.waitUntil(() -> card(main, true).isEnabled());
        // With no fix yet, clocking in is refused with a toast.
        card(main, true).performClick();
        assertEquals(app.getString(R.string.error_get_location), ShadowToast.getTextOfLatestToast());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS on, then the settings screen returns RESULT_OK, which is what makes the app request
        // updates again.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(locationManager()).simulateLocation(fix(43.26, -2.93));
        idleFor(1100); // past the request's 1 s interval: a second fix would be delivered if still listening
        shadowOf(locationManager()).simulateLocation(fix(40.41, -3.70));
        idleFor(10);
        // The stored coordinates are still the first fix, which shows the app stopped listening
        // after one fix.
        assertEquals(43.26, CoordinatesStore.INSTANCE.getLatitude(), 1e-9);
        assertEquals(-2.93, CoordinatesStore.INSTANCE.getLongitude(), 1e-9);

        idleFor(1000);
        card(main, true).performClick();
        StubApi.waitUntil(() -> appPunches().size() == 1);
        // Coordinates reach the server as strings, "43.26" and "-2.93".
        assertEquals("43.26", appPunches().get(0).get("latitud").getAsString());
        assertEquals("-2.93", appPunches().get(0).get("longitud").getAsString());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current elapsed-realtime clock, the clock a Location's age is measured
        // by.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void minuteTickIsRebroadcastOnlyWhileVisible() {
        ActivityController<MainActivity> main = login(new Intent(Intent.ACTION_MAIN), "empleado");
        // Registered after login, so only ticks sent from here on are counted.
        List<Intent> ticks = received("BROADCAST_HORA_ACTUALIZADA");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idleFor(10);
        assertEquals(1, ticks.size());
        // After pause and stop the same system TIME_TICK must not be rebroadcast as
        // BROADCAST_HORA_ACTUALIZADA, so the count stays at 1.
        main.pause().stop();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idleFor(10);
        assertEquals(1, ticks.size());
    }

    @Test
    public void headerShowsUserCompanyAndLastPunch() {
        MainActivity main = clockInTab();
        assertTrue(text(main, R.id.tv_name_user).contains("Ana García López"));
        assertTrue(text(main, R.id.tv_company_user).contains("Valtevel Demo S.L."));
        // the seed's newest punch of empleado: SALIDA yesterday
        java.time.ZonedDateTime local = OffsetDateTime.parse(store.marcajes.get(5).get("fecha").getAsString(), PUNCH_DATE)
                .atZoneSameInstant(ZoneId.systemDefault());
        // The seed date is moved to the device zone before formatting, so these checks hold in any
        // time zone the tests run in.
        assertEquals(local.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(main, R.id.tv_date));
        assertEquals(local.format(DateTimeFormatter.ofPattern("HH:mm")), text(main, R.id.tv_hour));
        assertEquals("SALIDA", text(main, R.id.tv_last_sentido_marcaje));
        // Last punch SALIDA: only the clock-in card is enabled.
        assertTrue(card(main, true).isEnabled());
        assertFalse(card(main, false).isEnabled());
    }

    @Test
    public void clockInThenOutSendsTwoPunchesAndTheCardsAlternate() {
        MainActivity main = clockInTab();
        // A notification is posted first so the test can show that clocking in removes it.
        NotificationHelper.showNotification(app, "101", 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        List<Intent> sent = received("BROADCAST_SEND_MARCAJE");

        // Clocking in swaps the cards, shows ENTRADA, sends one BROADCAST_SEND_MARCAJE and cancels
        // the notification.
        card(main, true).performClick();
        StubApi.waitUntil(() -> card(main, false).isEnabled());
        assertFalse(card(main, true).isEnabled());
        assertEquals("ENTRADA", text(main, R.id.tv_last_sentido_marcaje));
        assertEquals(1, sent.size());
        assertEquals(0, shadowOf(notifications).size());

        card(main, false).performClick();
        StubApi.waitUntil(() -> card(main, true).isEnabled());
        assertFalse(card(main, false).isEnabled());
        List<JsonObject> punches = appPunches();
        assertEquals(2, punches.size());
        assertEquals("ENTRADA", punches.get(0).get("sentido").getAsString());
        assertEquals("SALIDA", punches.get(1).get("sentido").getAsString());
        // The clock-out carries the user's personal id, 101, the same id the duplicate test gives
        // empleado's punch.
        assertEquals(101L, punches.get(1).get("personalId").getAsLong());
    }

    @Test
    public void leavingTheMainScreenWhileAPunchIsOnItsWayReportsNoError() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Collects errors RxJava cannot deliver to a subscriber, such as an answer arriving after
        // the screen is gone, so the test can assert there were none.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            ActivityController<MainActivity> main = login(new Intent(Intent.ACTION_MAIN), "empleado");
            StubApi.waitUntil(() -> card(main.get(), true).isEnabled());
            card(main.get(), true).performClick();
            // the answer runs only when the main looper does: stop running it once the punch is stored
            for (int i = 0; i < 10_000 && appPunches().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(1);
            }
            assertEquals(1, appPunches().size());
            // Destroys the screen while its answer may still be pending; the sleep gives the
            // server time to reply and idle runs any late callbacks.
            main.pause().stop().destroy();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(), errors);
        } finally {
            // Restores RxJava's default handling so the collecting handler does not reach other
            // tests.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void tabsWithoutTheirViewTakeNoLateAnswerOrPunchBroadcast() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            MainActivity main = clockInTab();
            FragmentManager fragments = main.getSupportFragmentManager();
            Fragment clockIn = fragments.findFragmentByTag("1");
            MarcajesFragment marcajes = (MarcajesFragment) fragments.findFragmentByTag("2");
            // Starts loads whose answers come back after the views are gone.
            marcajes.onRefresh(); // totals and first page on their way
            // Capping both fragments at CREATED destroys their views while keeping them added, the
            // state checked next.
            fragments.beginTransaction().setMaxLifecycle(clockIn, Lifecycle.State.CREATED)
                    .setMaxLifecycle(marcajes, Lifecycle.State.CREATED).commitNow();
            assertTrue(clockIn.isAdded() && clockIn.getView() == null && marcajes.getView() == null);
            // sendBroadcastSync delivers at once on this thread, so any receiver still in the
            // fragments runs against a null view now.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("BROADCAST_SEND_MARCAJE"));
            Thread.sleep(300);
            idleFor(10);
            assertEquals(List.of(), errors);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void recreatedMainScreenShowsOneCopyOfOneTab() {
        // The controller is needed so the activity can be recreated.
        ActivityController<MainActivity> main = login(new Intent(Intent.ACTION_MAIN), "empleado");
        StubApi.waitUntil(() -> card(main.get(), true).isEnabled());
        main.recreate();
        idleFor(10);
        List<Fragment> tabs = main.get().getSupportFragmentManager().getFragments();
        // After recreation the fragment manager holds three tabs, with no second copy of any, and
        // exactly one is shown.
        assertEquals(3, tabs.size());
        assertEquals(1, tabs.stream().filter(tab -> !tab.isHidden()).count());
    }

    @Test
    public void secondClockInWithin300sOrOfflineIsRefusedWithAToast() {
        MainActivity main = clockInTab();
        // clocked in a minute ago elsewhere (another device); this screen still offers clock-in
        JsonObject elsewhere = new JsonObject();
        // metodoMarcajeId 1 keeps this punch out of appPunches; the date is one minute ago, in
        // UTC.
        elsewhere.addProperty("id", store.newId());
        elsewhere.addProperty("personalId", 101);
        elsewhere.addProperty("sentido", "ENTRADA");
        elsewhere.addProperty("metodoMarcajeId", 1);
        elsewhere.addProperty("fecha", PUNCH_DATE.format(OffsetDateTime.now(java.time.ZoneOffset.UTC).minusMinutes(1)));
        store.marcajes.add(elsewhere);

        // The clock-in is refused with the duplicate toast; the screen then shows ENTRADA and
        // enables clock-out, and nothing the app sent is stored.
        card(main, true).performClick();
        StubApi.waitUntil(() -> card(main, false).isEnabled());
        assertEquals(app.getString(R.string.error_marcaje_duplicado), ShadowToast.getTextOfLatestToast());
        assertEquals("ENTRADA", text(main, R.id.tv_last_sentido_marcaje));
        assertTrue(appPunches().isEmpty());

        // No active network, so the app treats itself as offline and sends nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        card(main, false).performClick();
        idleFor(100);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(appPunches().isEmpty());
    }

    @Test
    public void punchWithIncidentSendsTheChosenCause() {
        MainActivity main = clockInTab();
        List<Intent> sent = received("BROADCAST_SEND_MARCAJE");
        main.findViewById(R.id.btn_justificar_marcaje).performClick();
        // Picks up the incident screen the button started.
        MarcajeConIncidenciaActivity incidencia = AppFlow.follow(MarcajeConIncidenciaActivity.class);
        MaterialButtonToggleGroup sentido = incidencia.findViewById(R.id.toggleButton_incidencia_sentido);
        ListView causas = incidencia.findViewById(R.id.listview_causas);
        View fichar = incidencia.findViewById(R.id.button_fichar_incidencia);
        // last punch SALIDA: ENTRADA preselected with its causes (Retraso transporte, Gestión externa)
        StubApi.waitUntil(() -> causas.getAdapter() != null && causas.getAdapter().getCount() == 2);
        assertEquals(R.id.btn_incidencia_entrada, sentido.getCheckedButtonId());
        assertEquals("Retraso transporte", causas.getAdapter().getItem(0));

        // ENTRADA checked but no cause chosen: incidencia_empty.
        fichar.performClick();
        assertEquals(incidencia.getString(R.string.incidencia_empty), ShadowToast.getTextOfLatestToast());
        sentido.clearChecked();
        idleFor(1000);
        fichar.performClick();
        // With neither direction nor cause, sentido_empty is shown, so the direction is checked
        // before the cause.
        assertEquals(incidencia.getString(R.string.sentido_empty), ShadowToast.getTextOfLatestToast());

        // Checking ENTRADA again sets a new adapter; waiting for it to differ from the one kept
        // here ensures the click below hits the reloaded causes.
        ListAdapter shown = causas.getAdapter();
        sentido.check(R.id.btn_incidencia_entrada);
        StubApi.waitUntil(() -> causas.getAdapter() != shown);
        // Clicks the first cause with its row view, as a tap on the list would.
        causas.performItemClick(causas.getAdapter().getView(0, null, causas), 0, 0);
        idleFor(1000);
        fichar.performClick();
        StubApi.waitUntil(incidencia::isFinishing);

        List<JsonObject> punches = appPunches();
        assertEquals(1, punches.size());
        assertEquals("ENTRADA", punches.get(0).get("sentido").getAsString());
        // The first ENTRADA cause is sent as causaId 4.
        assertEquals(4L, punches.get(0).get("causaId").getAsLong());
        // A stored vibration pattern shows the device vibrated when the punch went through.
        assertNotNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals(1, sent.size());
        // The local broadcast carries the Punch itself under ARG_MARCAJE, with the same cause.
        assertEquals(Long.valueOf(4L), ((Punch) sent.get(0).getSerializableExtra("ARG_MARCAJE")).getCausaId());
        StubApi.waitUntil(() -> card(main, false).isEnabled());
        assertEquals("ENTRADA", text(main, R.id.tv_last_sentido_marcaje));
    }
}
