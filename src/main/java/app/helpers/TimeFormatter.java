/*
 * Formats a decimal number of hours as a signed "HH:MM" string.
 */
package app.helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TimeFormatter {

    private static final BigDecimal SIXTY = BigDecimal.valueOf(60L);

    public static String formatHours(final Float cuantoCandidato) {
        if(cuantoCandidato == null) return null;
        // new BigDecimal(float) takes the float's exact binary value. For example, 1.1f becomes
        // 66.000001... minutes, which HALF_EVEN rounds to 66 and gives "01:06".
        final BigDecimal bdCandidato = new BigDecimal(cuantoCandidato);
        // Minutes are computed from the absolute value, and the sign is added separately below. So
        // -0.25 gives 15 minutes and "-00:15", and -0.001 rounds to 0 and gives "-00:00".
        final int minutes = bdCandidato.abs().multiply(TimeFormatter.SIXTY).setScale(0, RoundingMode.HALF_EVEN).intValue();
        final String hoursText = ""+minutes / 60;
        final String minutesText = ""+minutes % 60;
        StringBuilder b = new StringBuilder(cuantoCandidato < 0? "-": "");
        // Pads to two digits only. 120 hours prints as "120:00".
        if(hoursText.length() == 1) b.append(0);
        b.append(hoursText);
        b.append(":");
        if(minutesText.length() == 1) b.append(0);
        b.append(minutesText);
        return b.toString();
    }

}
