package com.valtevel.lupe.utils;

/**
 * Has two constants beyond MarkType's ENTRADA and SALIDA, so values cannot be converted one to
 * one.
 */
public enum PunchType {
    ENTRADA,
    SALIDA,
    SIN_ASIGNAR,
    AUTOMATICO
}
