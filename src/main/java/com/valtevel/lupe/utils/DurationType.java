/*
 * Declares two duration constants, HORAS and DIA_COMPLETO, with no fields or methods.
 */
package com.valtevel.lupe.utils;

public enum DurationType {
    HORAS,
    DIA_COMPLETO
}
