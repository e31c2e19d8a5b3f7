// Stand-in for com.prolificinteractive.materialcalendarview (material-calendarview 2.x API; only 1.4.3,
// with another API, is served): the members CalendarFragment and the app's day decorators use.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What decorators may change on a day. A later decorator's background replaces an earlier one;
 * spans add up.
 */
public class DayViewFacade {

    private Drawable backgroundDrawable;

    private final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    /**
     * Drawn behind the day number; a state list drawable follows the day's checked (selected)
     * state. The same drawable may be given to many days.
     */
    public void setBackgroundDrawable(Drawable drawable) {
        // Null is accepted here and clears the background; material-calendarview throws
        // IllegalArgumentException for a null drawable.
        this.backgroundDrawable = drawable;
    }

    /**
     * A text span (e.g. StyleSpan) laid over the day number.
     */
    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }

    Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    List<Object> getSpans() {
        return Collections.unmodifiableList(spans);
    }
}
