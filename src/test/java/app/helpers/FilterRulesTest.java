/*
 * Pins two helpers the filters rely on. formatHours turns decimal hours into signed, zero-padded
 * hours and minutes, for example -0.25 gives "-00:15". The process-wide StatusFilter lists its
 * chosen states in its own fixed order, and the test clears it first to drop states left by other
 * tests.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class FilterRulesTest {

    @Test
    public void hoursAreShownAsSignedHoursAndMinutes() {
        assertEquals("01:30", TimeFormatter.formatHours(1.5f));
        assertEquals("-00:15", TimeFormatter.formatHours(-0.25f));
        assertEquals("123:00", TimeFormatter.formatHours(123f));
        // a float sum just under the hour rounds up into it, not to ":60"
        assertEquals("03:00", TimeFormatter.formatHours(2.9999998f));
    }

    @Test
    public void statusFilterSendsStatesInFixedOrderAndRejectedTwice() {
        StatusFilter filter = StatusFilter.Companion.getInstance();
        filter.clear();
        filter.setCancelled(true);
        filter.setRejected(true);
        filter.setPending(true);
        // They were set as cancelled, rejected, pending, but come back with pending first, and
        // rejected adds two states.
        assertEquals(Arrays.asList("PENDIENTE_APROBACION", "RECHAZADA", "CANCELACION_RECHAZADA", "CANCELADA"),
                filter.getStatusNames());
        filter.clear();
        assertFalse(filter.hasAny());
        assertEquals(Collections.emptyList(), filter.getStatusNames());
    }
}
