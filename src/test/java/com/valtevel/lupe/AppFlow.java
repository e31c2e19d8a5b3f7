/*
 * Static helpers that chain the app's screens in tests. Each step lets the current screen start
 * the next one, and follow then takes that start request and builds the named activity from it.
 * openLogin and loginToMain build on each other, so every step assumes the one before it queued
 * exactly one start.
 */
package com.valtevel.lupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.valtevel.lupe.ui.activities.LoginActivity;
import com.valtevel.lupe.ui.activities.MainActivity;
import com.valtevel.lupe.ui.activities.SplashActivity;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app from its launcher the way the host joins its screens. */
public final class AppFlow {

    private AppFlow() {
    }

    /** The next activity the app started, checked to be of that class, created and resumed. */
    public static <T extends Activity> T follow(Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each follow consumes one start
        // and two calls never see the same one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the started intent passes its extras on, and setup runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Starts SplashActivity with that intent and waits its 1700 ms until it opens LoginActivity. */
    public static LoginActivity openLogin(Intent splashIntent) {
        Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
        // idleFor moves the paused main looper's clock 100 ms past the splash delay, which runs
        // the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        return follow(LoginActivity.class);
    }

    /** From the launcher through a user/password login to the main screen. */
    public static MainActivity loginToMain(String user, String password) {
        LoginActivity login = openLogin(new Intent(Intent.ACTION_MAIN));
        ((EditText) login.findViewById(ViewIds.userEditText)).setText(user);
        ((EditText) login.findViewById(ViewIds.passwordEditText)).setText(password);
        login.findViewById(ViewIds.loginButton).performClick();
        // Follows only once the login screen is finishing, which this flow takes as a completed
        // login.
        StubApi.waitUntil(login::isFinishing);
        return follow(MainActivity.class);
    }
}
