package com.valtevel.lupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.valtevel.lupe.ui.activities.LoginActivity;
import com.valtevel.lupe.ui.activities.MainActivity;
import com.valtevel.lupe.ui.activities.SplashActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void setUp() {
        StubApi.start();
    }

    @Test
    public void splashOpensLoginAfterItsDelay() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWithPasswordOpensMain() {
        MainActivity main = AppFlow.loginToMain("empleado", "secreto123");
        assertEquals(101L, app.helpers.AppPreferences.getPersonalId());
        assertNotNull(main.findViewById(R.id.main_navigation));
    }
}
