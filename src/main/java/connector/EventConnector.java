/*
 * Declares only the receiving side: a Listener gets each forwarded event as an int id plus a
 * Bundle.
 */
package connector;

import android.os.Bundle;

/**
 * Connects analytics events to another component, which receives them as numbered messages.
 */
public interface EventConnector {

    interface Listener {
        /**
         * id tells the kind of message; extras carries its data.
         */
        void onMessage(int id, Bundle extras);
    }
}
