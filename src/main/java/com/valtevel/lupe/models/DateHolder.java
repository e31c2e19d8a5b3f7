/*
 * Wraps one date string, stored unchanged from the constructor.
 */
package com.valtevel.lupe.models;

public class DateHolder {
    private String fecha;

    public DateHolder(String fecha) {
        this.fecha = fecha;
    }

    public String getFecha() {
        return fecha;
    }
}
