package com.valtevel.lupe.utils;

/**
 * Constant names act as values; renaming any one changes what name() returns.
 */
public enum ResponseStatus {
    ENVIADO,
    ACEPTADO,
    RECHAZADO,
}
