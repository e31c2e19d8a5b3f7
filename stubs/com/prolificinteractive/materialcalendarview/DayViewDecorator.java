// Stand-in for com.prolificinteractive.materialcalendarview (material-calendarview 2.x API; only 1.4.3,
// with another API, is served): the members CalendarFragment and the app's day decorators use.
package com.prolificinteractive.materialcalendarview;

/**
 * Changes the look of the days it picks. Applied each time the days are drawn again, in the order
 * the decorators were added.
 */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
