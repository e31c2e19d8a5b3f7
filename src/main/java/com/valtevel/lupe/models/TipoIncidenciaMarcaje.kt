package com.valtevel.lupe.models

/**
 * Renaming a constant changes its name() and valueOf() text, and reordering changes its ordinal().
 */
enum class TipoIncidenciaMarcaje {
    Incidencia,
    Marcaje
}
