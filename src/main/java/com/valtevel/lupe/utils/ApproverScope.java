/*
 * Declares four approver scope constants, SIN_PROCESO, RESPONSABLE, ADMINISTRADOR and AMBOS, with
 * no behavior.
 */
package com.valtevel.lupe.utils;

public enum ApproverScope {
    SIN_PROCESO,
    RESPONSABLE,
    ADMINISTRADOR,
    AMBOS
}
