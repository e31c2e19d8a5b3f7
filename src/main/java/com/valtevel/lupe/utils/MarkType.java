/*
 * Declares two mark constants, ENTRADA and SALIDA, with no fields or methods.
 */
package com.valtevel.lupe.utils;

public enum MarkType {
    ENTRADA,
    SALIDA
}
