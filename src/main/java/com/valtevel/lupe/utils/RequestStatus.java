package com.valtevel.lupe.utils;

/**
 * Switches over this type need a case or default for all six values.
 */
public enum RequestStatus {
    PENDIENTE_APROBACION,
    PENDIENTE_CANCELACION,
    APROBADA,
    RECHAZADA,
    CANCELADA,
    CANCELACION_RECHAZADA
}
