/*
 * Declares two day-count constants, LABORABLES and NATURALES, with no fields or methods.
 */
package com.valtevel.lupe.utils;

public enum DayCountType {
    LABORABLES,
    NATURALES,
}
