/*
 * Declares six record kinds, each carrying a fixed numeric id from 1 to 6.
 */
package com.valtevel.lupe.utils;

public enum RecordType {
    Causas(1),
    Horarios(2),
    Vacaciones(3),
    VacacionesAnoAnterior(4),
    Marcajes(5),
    IncrementoContador(6);


    /**
     * Assigned once per constant by the constructor, so Causas is 1 and IncrementoContador is 6.
     */
    public final long id;

    RecordType(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public RecordType[] getValues() {
        return RecordType.values();
    }
}
