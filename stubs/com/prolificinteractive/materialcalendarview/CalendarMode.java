// Stand-in for com.prolificinteractive.materialcalendarview (material-calendarview 2.x API; only 1.4.3,
// with another API, is served): the members CalendarFragment and the app's day decorators use.
package com.prolificinteractive.materialcalendarview;

/**
 * What one page of the calendar shows.
 */
public enum CalendarMode {
    /**
     * A whole month, week by week.
     */
    MONTHS
}
