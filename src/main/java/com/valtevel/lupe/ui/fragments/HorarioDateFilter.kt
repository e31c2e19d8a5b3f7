package com.valtevel.lupe.ui.fragments

import com.valtevel.lupe.models.CalendarEvent
import l8.e_2

/**
 * This is an exact string match, so a fecha written in any other form never matches.
 */
internal class HorarioDateFilter(private val dateString: String) : e_2<CalendarEvent> {
    override fun a(horario: CalendarEvent): Boolean {
        return horario.fecha == dateString;
    }
}
