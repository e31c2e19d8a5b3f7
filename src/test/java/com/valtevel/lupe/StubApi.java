/*
 * Points the app's network layer at a local ApiStubServer for Robolectric tests. start creates the
 * static server on first use, waits for in-flight OkHttp calls, resets the store and then calls
 * useServer, which replaces RetrofitProvider's static retrofit field with a rebuilt copy. That
 * copy posts its callbacks to the main looper, so tests call waitUntil to idle the looper until
 * the reply has been handled.
 */
package com.valtevel.lupe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import apiserver.ApiStubServer;
import app.helpers.AppPreferences;
import app.network.RetrofitProvider;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** One stub API server for the whole test run, reset before each test that uses it. */
public final class StubApi {
    private static ApiStubServer server;

    private StubApi() {
    }

    /**
     * Starts the server once, reloads its seed and points the app at it. Calls an earlier test left
     * running end first: the reset drops their tokens, and their 401 would sign this test out.
     */
    public static synchronized ApiStubServer start() {
        try {
            if (server == null) server = ApiStubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Assumes the cached Retrofit was built on an OkHttpClient; any other call factory fails
        // this cast with ClassCastException.
        Dispatcher calls = ((OkHttpClient) RetrofitProvider.getRetrofit().callFactory()).dispatcher();
        // Waits at most 10 s; if calls are still running after that, the reset goes ahead anyway.
        long end = System.currentTimeMillis() + 10_000;
        while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.yield();
        server.getStore().reset();
        useServer(server.getBaseUrl());
        return server;
    }

    /**
     * Sets the app's base URL and gives its cached Retrofit that URL and the main-thread callbacks
     * Retrofit uses on a device (on the JVM it would call Call.enqueue callbacks on OkHttp's thread).
     */
    public static void useServer(String baseUrl) {
        AppPreferences.setApiBaseUrl(baseUrl);
        try {
            Field retrofit = RetrofitProvider.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            // newBuilder keeps the existing client and converters. Retrofit rejects a base URL
            // that does not end in a slash, and getBaseUrl's ".../api/" does end in one.
            retrofit.set(null, RetrofitProvider.getRetrofit().newBuilder().baseUrl(baseUrl)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post).build());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
                // With the flag set again, every later Thread.sleep throws at once, so the loop
                // keeps idling without pausing until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met within 10 s");
    }
}
