/*
 * Walks the real launch path step by step, dumping each screen's visible texts, hints and toast as
 * it goes. The splash is printed before its delay is run, then the login screen. A login is made
 * only when both credentials are given, and in that case the run waits for the main screen's data
 * before printing it.
 */
package com.valtevel.lupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.valtevel.lupe.ui.activities.LoginActivity;
import com.valtevel.lupe.ui.activities.MainActivity;
import com.valtevel.lupe.ui.activities.SplashActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way the host does (SplashActivity) against an already running stub API
 * server and prints each screen it reaches. Not a test of the normal run (its name does not end in
 * Test); run it with
 * {@code mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dlupe.api=http://127.0.0.1:8080/api/}
 * and, to log in, {@code -Dlupe.user=empleado -Dlupe.password=secreto123}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String api = System.getProperty("lupe.api");
        assertNotNull("give the stub server's base URL: -Dlupe.api=http://127.0.0.1:8080/api/", api);
        // StubApi.useServer points the app at the server named by lupe.api; nothing here starts a
        // server.
        StubApi.useServer(api);

        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        print(splash);
        // Stepped by hand rather than through AppFlow.openLogin, so the splash can be printed
        // before 1800 ms of looper time lets it open the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        LoginActivity login = AppFlow.follow(LoginActivity.class);
        print(login);

        String user = System.getProperty("lupe.user");
        String password = System.getProperty("lupe.password");
        // Without both properties the run stops at the login screen and still passes.
        if (user == null || password == null) return;
        System.out.println("-> logging in as " + user);
        ((EditText) login.findViewById(ViewIds.userEditText)).setText(user);
        ((EditText) login.findViewById(ViewIds.passwordEditText)).setText(password);
        login.findViewById(ViewIds.loginButton).performClick();
        // A failed login leaves the screen open and shows a toast, so a toast also ends the wait.
        StubApi.waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        // Passes only when no toast text exists; otherwise the failure message carries the toast's
        // text.
        assertEquals("login failed: " + ShadowToast.getTextOfLatestToast(), null, ShadowToast.getTextOfLatestToast());
        MainActivity main = AppFlow.follow(MainActivity.class);
        TextView lastPunch = main.findViewById(R.id.tv_last_sentido_marcaje);
        // Waits for the last-punch text to be filled, so the dump shows the main screen with its
        // data.
        StubApi.waitUntil(() -> lastPunch.getText().length() > 0);
        print(main);
    }

    private static void print(Activity activity) {
        // Runs queued main-thread work first, so the dump shows the latest texts.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void printTexts(View view) {
        // isShown is false below any hidden ancestor, so a hidden container drops its whole
        // subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint: an empty field with the hint "Password" prints "(Password)",
            // and a view with neither prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) System.out.println("   " + name(view) + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID) return "";
        try {
            // Ids with no resource entry, such as ones made at runtime, make getResourceEntryName
            // throw Resources.NotFoundException, and the view is then printed without a label.
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(view.getId()) + ": ";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
