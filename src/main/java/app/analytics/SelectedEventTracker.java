/*
 * Registers a SelectedEventListener with the MeasurementApi and keeps the state that listener
 * reads: the connector listener that receives messages and the set of event names allowed through.
 */
package app.analytics;

import java.util.HashSet;
import java.util.Set;

import connector.EventConnector;
import measurement.MeasurementApi;

public final class SelectedEventTracker {
    final EventConnector.Listener connectorListener;
    private final MeasurementApi measurementApi;
    private final SelectedEventListener eventListener;
    /**
     * Starts empty, and a name passes the listener's check only after it is added here.
     */
    final Set<String> eventNames;

    public SelectedEventTracker(MeasurementApi measurementApi, EventConnector.Listener listener) {
        this.connectorListener = listener;
        this.measurementApi = measurementApi;
        this.eventListener = new SelectedEventListener(this);
        measurementApi.registerOnEventListener(this.eventListener);
        eventNames = new HashSet<>();
    }
}
