/*
 * Connects a MeasurementApi to an EventConnector.Listener. The constructor registers a
 * NamedEventListener that holds this tracker and reads connectorListener from it to deliver each
 * forwarded event.
 */
package app.analytics;

import connector.EventConnector;
import measurement.MeasurementApi;

public final class NamedEventTracker {
    final EventConnector.Listener connectorListener;
    private final MeasurementApi measurementApi;
    private final NamedEventListener eventListener;

    public NamedEventTracker(MeasurementApi measurementApi, EventConnector.Listener listener) {
        this.connectorListener = listener;
        this.measurementApi = measurementApi;
        this.eventListener = new NamedEventListener(this);
        measurementApi.registerOnEventListener(this.eventListener);
    }
}
