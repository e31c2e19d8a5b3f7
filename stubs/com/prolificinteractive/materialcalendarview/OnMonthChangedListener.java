// Stand-in for com.prolificinteractive.materialcalendarview (material-calendarview 2.x API; only 1.4.3,
// with another API, is served): the members CalendarFragment and the app's day decorators use.
package com.prolificinteractive.materialcalendarview;

/**
 * Told when the calendar shows another month; date is the first day of that month.
 */
public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
