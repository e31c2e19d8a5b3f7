// Stand-in for com.prolificinteractive.materialcalendarview (material-calendarview 2.x API; only 1.4.3,
// with another API, is served): the members CalendarFragment and the app's day decorators use.
package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.LocalDate;

/**
 * One day of the calendar. Months are 1-based (January is 1).
 */
public final class CalendarDay {

    private final LocalDate date;

    private CalendarDay(LocalDate date) {
        this.date = date;
    }

    /**
     * Throws DateTimeException for a day that does not exist, e.g. 31 of month 2.
     */
    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(LocalDate.of(year, month, day));
    }

    /**
     * Package-private here; in material-calendarview 2.x from(LocalDate) is public, and it
     * likewise gives null for null.
     */
    static CalendarDay from(LocalDate date) {
        return date == null ? null : new CalendarDay(date);
    }

    public static CalendarDay today() {
        return new CalendarDay(LocalDate.now());
    }

    public LocalDate getDate() {
        return date;
    }

    public int getYear() {
        return date.getYear();
    }

    public int getMonth() {
        return date.getMonthValue();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return "CalendarDay{" + date + "}";
    }
}
