/*
 * Declares three role constants, RESPONSABLE, ADMINISTRADOR and FINALIZADO, with no behavior.
 */
package com.valtevel.lupe.utils;

public enum RoleType {
    RESPONSABLE,
    ADMINISTRADOR,
    FINALIZADO,

}
