package com.valtevel.lupe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import apiserver.ApiStubServer;
import app.helpers.AppPreferences;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** One stub API server for the whole test run, reset before each test that uses it. */
public final class StubApi {
    private static ApiStubServer server;

    private StubApi() {
    }

    /**
     * Starts the server once (RetrofitProvider keeps the first base URL it reads), reloads its
     * seed and points the app at it.
     */
    public static synchronized ApiStubServer start() {
        try {
            if (server == null) server = ApiStubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.getStore().reset();
        AppPreferences.setApiBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met within 10 s");
    }
}
