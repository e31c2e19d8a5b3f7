package com.valtevel.lupe.ui.activities

/**
 * Only two values exist, so a when covering INICIO and FIN needs no else branch.
 */
enum class Boundary { INICIO, FIN }
