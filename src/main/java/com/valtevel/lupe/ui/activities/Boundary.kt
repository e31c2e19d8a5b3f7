package com.valtevel.lupe.ui.activities

/**
 * Start or end of a date range picked in CreateOrEditSolicitudActivity.
 */
enum class Boundary { INICIO, FIN }
