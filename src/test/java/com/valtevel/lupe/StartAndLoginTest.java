/*
 * Drives the app's start, login and session flows under Robolectric, one test at a time, against
 * an ApiStubServer that StubApi starts before each test. Work that finishes off the main thread is
 * awaited with StubApi.waitUntil, which polls a condition. Delayed main-thread work is released by
 * idle, which advances the main looper's clock. Robolectric only records the activities the code
 * under test starts, so each test reads the next started Intent and builds that activity itself,
 * through AppFlow.follow or buildActivity. State passes between steps through AppPreferences, the
 * server's store and the static fields of the two Play update shadows.
 */
package com.valtevel.lupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import apiserver.ApiStubServer;
import app.clockin.MarcajesFragment;
import app.helpers.AppPreferences;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.valtevel.lupe.ui.activities.LoginActivity;
import com.valtevel.lupe.ui.activities.MainActivity;
import com.valtevel.lupe.ui.activities.SplashActivity;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login and session, each run from SplashActivity against the stub API server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /**
     * The account PublicClientApplication is told to sign in interactively; it is compared later
     * with the current account that MSAL reports.
     */
    private static final String AAD_USER = "luis.aad@empresa.example";
    /**
     * Kept so tests can read its base URL or change its store, for example by revoking tokens or
     * adding punches.
     */
    private ApiStubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, so the first request from Splash or Login already
        // has a server to reach.
        server = StubApi.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // The interactive account is set through a static call, so it is reset after every test;
        // this keeps one test's setting from reaching the next.
        PublicClientApplication.setInteractiveAccount(null);
    }

    @Test
    public void launcherShortcutOpensLoginAfterItsDelay() {
        // A notification posted before Splash starts lets the last assertion show that a start
        // from a push clears what was posted.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.notify(0, new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        // setup() runs create, start and resume; the action and the push extra should arrive at
        // Login as the shortcut asserted below.
        Robolectric.buildActivity(SplashActivity.class, new Intent("ALERTAS").putExtra("ACCESS_FROM_PUSH", true)).setup();
        idle(0);
        // idle(0) runs only work that is already due, so no started activity here shows that
        // Splash holds the start back.
        assertNull("the real update check fails here, then Splash waits", shadowOf(app).peekNextStartedActivity());
        // Advancing the main looper 1800 ms releases Splash's delayed start of Login.
        idle(1800);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("ALERTAS", login.getStringExtra("ARG_ACTION_SHORTCUT"));
        // The default passed here is true, so a false result means the extra is present and set to
        // false.
        assertFalse(login.getBooleanExtra("FROM_LOGOUT", true));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void splashGoneBeforeItsUpdateCheckAnswersOpensNothing() {
        // The delayed start queued during create must be dropped once the activity is destroyed;
        // the check after 1800 ms shows nothing opens.
        Robolectric.buildActivity(SplashActivity.class).create().destroy(); // rotated away at once
        idle(1800);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /**
     * The factory shadow hands Splash the test's fake manager, and the recording shadow logs the
     * request code of every immediate flow.
     */
    @Test
    @Config(shadows = {UpdateFactoryShadow.class, RecordingUpdateShadow.class})
    public void immediateUpdateGatesTheStart() {
        FakeAppUpdateManager update = new FakeAppUpdateManager(app);
        // Must be set before Splash is built, because the shadowed create returns whatever this
        // static field holds at that moment.
        UpdateFactoryShadow.manager = update;
        List<Integer> requests = RecordingUpdateShadow.requests;
        // The list is static and outlives each test, so it is emptied first.
        requests.clear();
        // Reports an update with version code 2 as available for the immediate type.
        update.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1800);
        // One immediate flow was started, with request code 200, and no activity opened, so the
        // start waits on the update.
        assertEquals(List.of(200), requests);
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Accepting the update and starting the download leave it in progress, which Splash must
        // pick up when it resumes.
        update.userAcceptsUpdate();
        update.downloadStarts();
        // Pausing and resuming makes Splash check again, and it resumes the flow, which adds a
        // second 200.
        splash.pause().resume();
        idle(0);
        assertEquals("an update in progress is resumed", List.of(200, 200), requests);
        // A new Splash built while that update runs also starts the flow instead of opening Login,
        // which adds a third 200.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1800);
        assertNull("a start during that update waits for it", shadowOf(app).peekNextStartedActivity());
        assertEquals(List.of(200, 200, 200), requests);

        // Hands Splash the result under request code 200: a cancel gives the canceled toast and
        // finishes the activity.
        shadowOf(splash.get()).callOnActivityResult(200, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.in_app_update_result_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.get().isFinishing());
        SplashActivity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A failed in-app update gives its own toast and also finishes Splash.
        shadowOf(other).callOnActivityResult(200, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null);
        assertEquals(app.getString(R.string.in_app_update_result_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }

    @Test
    public void loginChecksItsFieldsThenLoadsTheProfileAndForwardsTheShortcut() {
        // The MARCAJES action is expected back as the ACTION_SHORTCUT extra on the intent for
        // MainActivity.
        LoginActivity login = AppFlow.openLogin(new Intent("MARCAJES"));
        EditText user = login.findViewById(ViewIds.userEditText);
        EditText password = login.findViewById(ViewIds.passwordEditText);
        TextInputLayout userLayout = login.findViewById(ViewIds.userTextInputLayout);
        // With both fields empty, the missing user is reported on the user layout.
        login.findViewById(ViewIds.loginButton).performClick();
        assertEquals(app.getString(R.string.user_empty), userLayout.getError());
        user.setText("empleado");
        // Typing into the user field turns off the error on its layout.
        assertFalse("typing clears the error", userLayout.isErrorEnabled());
        // IME_ACTION_DONE on the password field submits like the button; with the user filled in,
        // the empty password is reported next.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.password_empty), ((TextInputLayout) login.findViewById(ViewIds.tilPasswordLogin)).getError());

        password.setText("equivocada");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A wrong password gives the login error toast, clears the password field and stores no
        // token.
        waitForToast(R.string.error_login);
        assertEquals("", password.getText().toString());
        assertNull(AppPreferences.getToken());

        password.setText("secreto123");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // On success Login finishes; the started intent is only peeked, so AppFlow.follow can
        // still consume it.
        StubApi.waitUntil(login::isFinishing);
        assertEquals("MARCAJES", shadowOf(app).peekNextStartedActivity().getStringExtra("ACTION_SHORTCUT"));
        AppFlow.follow(MainActivity.class);
        // The token, the credentials and the profile values below are all stored during the login,
        // before MainActivity reads them.
        assertNotNull(AppPreferences.getToken());
        assertEquals("empleado", AppPreferences.getUser());
        assertEquals("secreto123", AppPreferences.getPassword());
        assertEquals(101L, AppPreferences.getPersonalId());
        assertEquals("Valtevel Demo S.L.", AppPreferences.getCompanyName());
        assertTrue(AppPreferences.isRequestsAvailable() && AppPreferences.isShowVacationBalance() && AppPreferences.isVacationCarryOver());
        // The Crashlytics user id is the personal id written as a string.
        assertEquals("101", FirebaseCrashlytics.getInstance().getUserId());
    }

    @Test
    public void storedUserLogsInAfterTheBiometricPrompt() {
        LoginActivity login = openLoginWithStoredUser();
        // Robolectric's shadow completes the current prompt as a success, and the stored
        // credentials then log in.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        StubApi.waitUntil(login::isFinishing);
        AppFlow.follow(MainActivity.class);
        assertEquals(101L, AppPreferences.getPersonalId());
    }

    @Test
    public void cancelledBiometricPromptForgetsTheSession() {
        LoginActivity login = openLoginWithStoredUser();
        // On a user cancel the stored user, the password and the biometric flag are cleared; the
        // test polls because it does not assume this happens at once.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_USER_CANCELED, "cancelado");
        StubApi.waitUntil(() -> AppPreferences.getUser() == null);
        assertNull(AppPreferences.getPassword());
        assertFalse(AppPreferences.isBiometricAccess());
        // Login stays open so the user can type credentials instead.
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountWithoutEmployeeGetsTheDialog() {
        LoginActivity login = AppFlow.openLogin(new Intent(Intent.ACTION_MAIN));
        // The server answers this account without an employee, so the app shows a DialogFragment
        // tagged Login instead of moving on.
        logIn(login, "admin", "secreto123");
        // The fragment is added only after the response arrives, hence the wait.
        StubApi.waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("Login") != null);
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("Login");
        assertEquals(app.getString(R.string.user_without_employee),
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aadUserSignsInThenSilentlyThenIsSignedOutAfterLogout() {
        // While an interactive account is set, the MSAL sign-in page is answered with it.
        PublicClientApplication.setInteractiveAccount(AAD_USER);
        LoginActivity login = AppFlow.openLogin(new Intent(Intent.ACTION_MAIN));
        EditText user = login.findViewById(ViewIds.userEditText);
        // Focusing the user field, entering the address and moving focus to the password starts
        // the sign-in; no password is typed and no button is pressed.
        user.requestFocus();
        user.setText(AAD_USER);
        login.findViewById(ViewIds.passwordEditText).requestFocus();
        StubApi.waitUntil(login::isFinishing);
        AppFlow.follow(MainActivity.class);
        // 102 is the personal id the server returns for this account, unlike 101 for the password
        // user.
        assertEquals(102L, AppPreferences.getPersonalId());
        assertEquals(AAD_USER, currentAccount());

        // With no interactive account, this second login can succeed only silently, from the
        // account MSAL already holds.
        PublicClientApplication.setInteractiveAccount(null);
        LoginActivity again = AppFlow.openLogin(new Intent(Intent.ACTION_MAIN));
        StubApi.waitUntil(again::isFinishing);
        AppFlow.follow(MainActivity.class);

        // the sign-in expired: no silent token, the user signs in on the sign-in page again
        SingleAccountPublicClientApplication.expireSignIn();
        // Once the sign-in has expired, the silent attempt fails, so the interactive account is
        // set again for the sign-in page.
        PublicClientApplication.setInteractiveAccount(AAD_USER);
        LoginActivity expired = AppFlow.openLogin(new Intent(Intent.ACTION_MAIN));
        StubApi.waitUntil(expired::isFinishing);
        AppFlow.follow(MainActivity.class);

        // Opening Login with FROM_LOGOUT signs the account out, so currentAccount then reads null.
        AppFlow.openLogin(new Intent(Intent.ACTION_MAIN).putExtra("FROM_LOGOUT", true));
        assertNull(currentAccount());
    }

    @Test
    public void recoverPasswordChecksTheAddress() {
        LoginActivity login = AppFlow.openLogin(new Intent(Intent.ACTION_MAIN));
        AlertDialog dialog = openRecoverDialog(login);
        EditText email = dialog.findViewById(R.id.email_input_edit_text);
        TextInputLayout layout = dialog.findViewById(R.id.email_input_layout);
        // An empty address is reported, then a malformed one, each on the email layout.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.empty_email), layout.getError());
        email.setText("ana.garcia@");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.invalid_email), layout.getError());

        // The server does not know this address, so a generic error toast appears and the address
        // is kept for the next dialog.
        email.setText("nadie@empresa.example");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.error_something_wrong);
        dialog = openRecoverDialog(login);
        email = dialog.findViewById(R.id.email_input_edit_text);
        assertEquals("the failed address is offered again", "nadie@empresa.example", email.getText().toString());
        // Surrounding spaces and mixed case do not stop the request; it ends with the
        // review_your_email toast.
        email.setText(" Ana.Garcia@Empresa.example ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.review_your_email);
    }

    @Test
    public void hiddenApiAddressDialogStoresTheBaseUrl() {
        LoginActivity login = AppFlow.openLogin(new Intent(Intent.ACTION_MAIN));
        AlertDialog dialog = openApiUrlDialog(login);
        // The current URL shown is the stored base URL, which equals the server's.
        assertEquals(app.getString(R.string.current_url, server.getBaseUrl()),
                ((TextView) dialog.findViewById(R.id.tv_current_url)).getText().toString());
        assertEquals(app.getString(R.string.default_url, "https://app.example:8888/api/"),
                ((TextView) dialog.findViewById(R.id.tv_default_url)).getText().toString());
        // An empty field is reported on the URL layout.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.empty_url), ((TextInputLayout) dialog.findViewById(R.id.url_input_layout)).getError());
        ((EditText) dialog.findViewById(R.id.url_input_edit_text)).setText(" HTTP://10.0.2.2:8080/API/ ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://10.0.2.2:8080/api/", AppPreferences.getApiBaseUrl());
        assertFalse(dialog.isShowing());

        // The neutral button restores the default address; idle(0) runs the posted main-thread
        // work before the preference is read.
        openApiUrlDialog(login).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertEquals("https://app.example:8888/api/", AppPreferences.getApiBaseUrl());
    }

    @Test
    public void rejectedSignInWithAStoredTokenStaysOnLogin() {
        // A stored token, user and password make Login sign in on its own; the server rejects
        // these credentials, and the token is left in place.
        AppPreferences.setToken("caducado");
        AppPreferences.setUser("empleado");
        AppPreferences.setPassword("antigua");
        LoginActivity login = AppFlow.openLogin(new Intent(Intent.ACTION_MAIN));
        waitForToast(R.string.error_login);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals("caducado", AppPreferences.getToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void revokedTokenReturnsToSplashWithTheNotice() {
        // Logs in through the UI and returns the MainActivity built from the started intent.
        MainActivity main = AppFlow.loginToMain("empleado", "secreto123");
        // Counting first makes the index below pick the first exception recorded after the
        // revocation.
        int recorded = FirebaseCrashlytics.getInstance().getRecordedExceptions().size();
        // Once tokens are revoked, the next request fails; refreshing the punches fragment sends
        // one.
        server.getStore().revokeTokens();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MarcajesFragment) ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        }
        StubApi.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Unauthorized access.", FirebaseCrashlytics.getInstance().getRecordedExceptions().get(recorded).getMessage());
        assertNull(AppPreferences.getToken());
        Intent splash = shadowOf(app).peekNextStartedActivity();
        // Splash is opened with FROM_LOGOUT, shows the authentication_required toast and, after
        // its delay, passes the same flag on to Login.
        assertTrue(splash.getBooleanExtra("FROM_LOGOUT", false));
        AppFlow.follow(SplashActivity.class);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.authentication_required)));
        idle(1800);
        assertTrue(AppFlow.follow(LoginActivity.class).getIntent().getBooleanExtra("FROM_LOGOUT", false));
    }

    @Test
    public void returnToForegroundReloadsTheLastPunch() {
        LoginActivity login = AppFlow.openLogin(new Intent(Intent.ACTION_MAIN));
        logIn(login, "empleado", "secreto123");
        StubApi.waitUntil(login::isFinishing);
        // Robolectric runs no manifest provider; from here the process lifecycle follows MainActivity.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Built from the recorded intent after the provider is set up, so the process lifecycle
        // follows this activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TextView last = main.get().findViewById(R.id.tv_last_sentido_marcaje);
        // The server's first punch has the SALIDA direction, so that is the first text shown.
        StubApi.waitUntil(() -> "SALIDA".equals(last.getText().toString()));

        // ProcessLifecycleOwner dispatches its stop after a delay, so the looper is advanced 1000
        // ms for the app to count as in the background.
        main.pause().stop();
        idle(1000);
        // A copy of the first punch with direction ENTRADA and the current UTC time becomes the
        // newest punch; the Z pattern prints the offset as +0000.
        JsonObject punch = server.getStore().marcajes.get(0).deepCopy();
        punch.addProperty("sentido", "ENTRADA");
        punch.addProperty("fecha", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC).format(Instant.now()));
        server.getStore().marcajes.add(punch);
        // Returning to the foreground reloads the last punch, so the text changes to ENTRADA.
        main.restart().start().resume();
        StubApi.waitUntil(() -> "ENTRADA".equals(last.getText().toString()));
        main.pause().stop().destroy();
        idle(1000); // the process is in the background again for whatever runs next in this sandbox
    }

    /**
     * Advances the main looper's clock and runs the tasks due within that time; 0 runs only what
     * is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls because the toast appears only after a response from the server.
     */
    private void waitForToast(int text) {
        StubApi.waitUntil(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A user who logged in before and chose the fingerprint: the start shows the prompt. */
    private static LoginActivity openLoginWithStoredUser() {
        // A stored user with the biometric flag makes Login show the prompt at start; the wait
        // returns once the prompt exists.
        AppPreferences.setUser("empleado");
        AppPreferences.setPassword("secreto123");
        AppPreferences.setBiometricAccess(true);
        LoginActivity login = AppFlow.openLogin(new Intent(Intent.ACTION_MAIN));
        StubApi.waitUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        return login;
    }

    /**
     * Fills both fields and clicks without waiting; callers wait for the outcome they expect.
     */
    private static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(ViewIds.userEditText)).setText(user);
        ((EditText) login.findViewById(ViewIds.passwordEditText)).setText(password);
        login.findViewById(ViewIds.loginButton).performClick();
    }

    private AlertDialog openRecoverDialog(LoginActivity login) {
        // Finds the view showing the forgot_password text inside the login root and clicks the
        // first match.
        ArrayList<View> found = new ArrayList<>();
        ((ViewGroup) login.findViewById(R.id.root_view_login)).findViewsWithText(found, app.getString(R.string.forgot_password), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private AlertDialog openApiUrlDialog(LoginActivity login) {
        AlertDialog recover = openRecoverDialog(login);
        // Ten clicks on the email field of the recover dialog close it and open the address
        // dialog, which is then the latest dialog.
        for (int i = 0; i < 10; i++) recover.findViewById(R.id.email_input_edit_text).performClick();
        idle(0);
        assertFalse(recover.isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The account the sign-in service holds, as the app's MSAL calls see it. */
    private String currentAccount() {
        // "?" means no answer yet, which is not the same as the null that means no account.
        AtomicReference<String> name = new AtomicReference<>("?");
        PublicClientApplication.createSingleAccountPublicClientApplication(app, R.raw.auth_config_single_account,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    public void onCreated(ISingleAccountPublicClientApplication msal) {
                        msal.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
                            public void onAccountLoaded(IAccount account) {
                                name.set(account == null ? null : account.getUsername());
                            }

                            public void onAccountChanged(IAccount prior, IAccount current) {}

                            public void onError(MsalException e) {}
                        });
                    }

                    public void onError(MsalException e) {}
                });
        // Polls until the callback has stored an answer.
        StubApi.waitUntil(() -> !"?".equals(name.get()));
        return name.get();
    }

    /** Play's update client as Splash gets it, replaced by the library's own fake in one test. */
    @Implements(AppUpdateManagerFactory.class)
    public static class UpdateFactoryShadow {
        static AppUpdateManager manager;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            return manager;
        }
    }

    /** The library's fake update manager also notes the request code of each immediate flow it starts. */
    @Implements(FakeAppUpdateManager.class)
    public static class RecordingUpdateShadow {
        /**
         * Static, so it is shared by every fake instance and across tests; the test that uses it
         * clears it first.
         */
        static final List<Integer> requests = new ArrayList<>();
        /**
         * The wrapped fake that each call is forwarded to.
         */
        @RealObject private FakeAppUpdateManager real;

        @Implementation
        public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
            if (type == AppUpdateType.IMMEDIATE) requests.add(requestCode);
            return real.startUpdateFlowForResult(info, activity, AppUpdateOptions.newBuilder(type).build(), requestCode);
        }
    }
}
