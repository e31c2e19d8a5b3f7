package com.valtevel.lupe.models;

/**
 * fecha is set only through the constructor and is stored as given, including null.
 */
public class DateHolder {
    private String fecha;

    public DateHolder(String fecha) {
        this.fecha = fecha;
    }

    public String getFecha() {
        return fecha;
    }
}
