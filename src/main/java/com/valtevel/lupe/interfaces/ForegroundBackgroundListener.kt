/*
 * Logs a verbose ProcessLog message when an observed lifecycle reaches ON_START and another when
 * it reaches ON_STOP, keeping no state between them.
 */
package com.valtevel.lupe.interfaces

import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ForegroundBackgroundListener : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        Log.v("ProcessLog", "APP IS ON FOREGROUND")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        Log.v("ProcessLog", "APP IS IN BACKGROUND")
    }
}
