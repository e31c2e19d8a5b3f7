/*
 * Declares six request status constants; no transitions between them are defined here.
 */
package com.valtevel.lupe.utils;

public enum RequestStatus {
    PENDIENTE_APROBACION,
    PENDIENTE_CANCELACION,
    APROBADA,
    RECHAZADA,
    CANCELADA,
    CANCELACION_RECHAZADA
}
