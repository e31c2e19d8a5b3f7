/*
 * Forwards an event as message 2 only when its name is in the tracker's eventNames set. The
 * Bundle's "events" key holds the name as mapped by EventNameRules.mapEventName, and origin,
 * params and timestamp go unused.
 */
package app.analytics;

import android.os.Bundle;

import measurement.MeasurementApi;

final class SelectedEventListener implements MeasurementApi.OnEventListener {
    final SelectedEventTracker tracker;

    public SelectedEventListener(SelectedEventTracker selectedEventTracker) {
        this.tracker = selectedEventTracker;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestampMillis) {
        if (tracker.eventNames.contains(name)) {
            Bundle extras = new Bundle();
            extras.putString("events", EventNameRules.mapEventName(name));
            tracker.connectorListener.onMessage(2, extras);
        }
    }
}
