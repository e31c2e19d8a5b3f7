package com.valtevel.lupe.utils;

/**
 * Has two constants beyond MarkType's ENTRADA and SALIDA, so values cannot be converted one to
 * one.
 */
public enum PunchType {
    ENTRADA,
    SALIDA,
    SIN_ASIGNAR,
    AUTOMATICO;

    /**
     * The constant with exactly that name; null or an unknown name gives SIN_ASIGNAR.
     */
    public static PunchType fromName(String name) {
        for (PunchType type : values()) {
            if (type.name().equals(name)) return type;
        }
        return SIN_ASIGNAR;
    }
}
