/*
 * Sets up process-wide state at startup. It keeps the application context in a static field for
 * code that has no Context of its own. It registers itself with the process lifecycle and sends a
 * local BROADCAST_FOREGROUND intent whenever the app comes back to the foreground.
 */
package com.valtevel.lupe;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.jakewharton.threetenabp.AndroidThreeTen;

public class LupeApplication extends Application implements LifecycleObserver {

    /**
     * Null until onCreate runs, so getAppContext returns null before that point.
     */
    static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private void sendForegroundBroadcast() {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("BROADCAST_FOREGROUND"));
    }

    /**
     * ProcessLifecycleOwner sends ON_RESUME for the process as a whole, not for each activity, so
     * this fires once per return to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void appInResumeState() {
        sendForegroundBroadcast();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AndroidThreeTen.init runs so that code it starts can already call getAppContext.
        LupeApplication.appContext = getApplicationContext();

        //init foreground application lifecycle observer
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        AndroidThreeTen.init(this);
    }
}
