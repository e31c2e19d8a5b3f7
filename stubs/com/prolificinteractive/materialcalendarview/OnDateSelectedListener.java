// Stand-in for com.prolificinteractive.materialcalendarview (material-calendarview 2.x API; only 1.4.3,
// with another API, is served): the members CalendarFragment and the app's day decorators use.
package com.prolificinteractive.materialcalendarview;

/**
 * Told when the user taps a day.
 */
public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
