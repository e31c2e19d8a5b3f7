/*
 * Keeps events whose fecha string equals the given date string exactly, without parsing it.
 */
package com.valtevel.lupe.ui.fragments

import com.valtevel.lupe.models.CalendarEvent
import io.reactivex.functions.Predicate

internal class HorarioDateFilter(private val dateString: String) : Predicate<CalendarEvent> {
    override fun test(horario: CalendarEvent): Boolean {
        return horario.fecha == dateString;
    }
}
