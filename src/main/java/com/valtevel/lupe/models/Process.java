/*
 * Process record filled by Gson. The id is a primitive long, so a missing id reads as 0 rather
 * than null.
 */
package com.valtevel.lupe.models;

import com.google.gson.annotations.SerializedName;
import com.valtevel.lupe.utils.ApproverScope;

public class Process {

    @SerializedName("id")
    private long id;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("tipoDeProceso")
    private ApproverScope tipoDeProceso;

    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public ApproverScope getTipoDeProceso() {
        return tipoDeProceso;
    }
}
