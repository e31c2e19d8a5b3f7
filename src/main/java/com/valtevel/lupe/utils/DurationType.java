package com.valtevel.lupe.utils;

/**
 * Only two values exist, so any code treating it as a boolean assumes exactly these two.
 */
public enum DurationType {
    HORAS,
    DIA_COMPLETO
}
