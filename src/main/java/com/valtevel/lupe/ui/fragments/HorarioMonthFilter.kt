/*
 * Keeps events whose fecha parses as yyyy-MM-dd and falls in the given year and 0-based month;
 * unparsable dates are dropped.
 */
package com.valtevel.lupe.ui.fragments

import com.valtevel.lupe.models.CalendarEvent
import app.helpers.DateUtils
import java.util.Calendar
import io.reactivex.functions.Predicate

internal class HorarioMonthFilter(private val year: Int, private val month: Int) : Predicate<CalendarEvent> {
    override fun test(horario: CalendarEvent): Boolean {
        val calendar = DateUtils.parseCalendar(horario.fecha, "yyyy-MM-dd");

        if (calendar == null) {
            return false;
        }

        // Calendar.MONTH is 0-based, so March compares as 2.
        return calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month;
    }
}
