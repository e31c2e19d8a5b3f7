/*
 * Declares one registration call. Each OnEventListener gets the origin, event name, parameter
 * Bundle and time in milliseconds of the events logged.
 */
package measurement;

import android.os.Bundle;

/**
 * The measurement service that logs analytics events. Registered listeners hear every event it
 * logs.
 */
public interface MeasurementApi {

    void registerOnEventListener(OnEventListener listener);

    interface OnEventListener {
        /**
         * origin is who logged the event (e.g. "app", or "crash" for crash reports).
         */
        void onEvent(String origin, String name, Bundle params, long timestampMillis);
    }
}
