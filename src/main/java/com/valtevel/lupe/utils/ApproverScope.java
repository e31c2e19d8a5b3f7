package com.valtevel.lupe.utils;

/**
 * Switches over this type need a case or default for all four values, AMBOS included.
 */
public enum ApproverScope {
    SIN_PROCESO,
    RESPONSABLE,
    ADMINISTRADOR,
    AMBOS
}
