package com.valtevel.lupe.utils;

/**
 * Reordering these constants changes ordinal(), which code comparing by position would depend on.
 */
public enum DayCountType {
    LABORABLES,
    NATURALES,
}
