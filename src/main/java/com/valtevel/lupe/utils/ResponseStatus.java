/*
 * Declares three response status constants, ENVIADO, ACEPTADO and RECHAZADO, with no behavior.
 */
package com.valtevel.lupe.utils;

public enum ResponseStatus {
    ENVIADO,
    ACEPTADO,
    RECHAZADO,
}
