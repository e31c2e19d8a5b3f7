/*
 * Relays measurement events to the tracker's connector listener as message 3. It packs name,
 * timestamp and params into a Bundle, and drops events whose origin is null or "crash" or whose
 * name fails EventNameRules.isForwardable.
 */
package app.analytics;

import android.os.Bundle;

import measurement.MeasurementApi;

final class NamedEventListener implements MeasurementApi.OnEventListener {
    final NamedEventTracker tracker;

    public NamedEventListener(NamedEventTracker namedEventTracker) {
        this.tracker = namedEventTracker;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestampMillis) {
        if (origin != null && !origin.equals("crash") && EventNameRules.isForwardable(name)) {
            Bundle extras = new Bundle();
            extras.putString("name", name);
            extras.putLong("timestampInMillis", timestampMillis);
            extras.putBundle("params", params);
            tracker.connectorListener.onMessage(3, extras);
        }
    }
}
