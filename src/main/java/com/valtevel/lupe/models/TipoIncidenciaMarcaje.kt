/*
 * Enum with exactly two constants, where Incidencia has ordinal 0 and Marcaje has ordinal 1.
 */
package com.valtevel.lupe.models

enum class TipoIncidenciaMarcaje {
    Incidencia,
    Marcaje
}
