package com.valtevel.lupe.utils;

/**
 * Code relying on name() or ordinal() breaks if these constants are renamed or reordered.
 */
public enum RoleType {
    RESPONSABLE,
    ADMINISTRADOR,
    FINALIZADO,

}
