/*
 * Calendar entry filled by Gson, which matches each JSON key to the field carrying that serialized
 * name. It has only getters, so values stay as the JSON gave them. The date and color fields
 * remain raw strings and are not parsed here.
 */
package com.valtevel.lupe.models;

import com.google.gson.annotations.SerializedName;
import com.valtevel.lupe.utils.ApproverScope;

public class CalendarEvent {

    @SerializedName("fecha")
    private String fecha;

    @SerializedName("horarioAlternativoColor")
    private String horarioAlternativoColor;

    @SerializedName("horarioAlternativoTitulo")
    private String horarioAlternativoTitulo;

    @SerializedName("horarioColor")
    private String horarioColor;

    @SerializedName("horarioTitulo")
    private String horarioTitulo;

    /**
     * Boxed Long, so it stays null when the JSON omits id.
     */
    @SerializedName("id")
    private Long id;

    /**
     * Gson turns the JSON string into an ApproverScope constant; a string that matches no constant
     * leaves this null.
     */
    @SerializedName("tipoDeProceso")
    private ApproverScope tipoDeProceso;

    @SerializedName("titulo")
    private String titulo;

    /* Getters */

    public String getFecha() {
        return fecha;
    }

    public String getHorarioAlternativoColor() {
        return horarioAlternativoColor;
    }

    public String getHorarioAlternativoTitulo() {
        return horarioAlternativoTitulo;
    }

    public String getHorarioColor() {
        return horarioColor;
    }

    public String getHorarioTitulo() {
        return horarioTitulo;
    }

    public Long getId() {
        return id;
    }

    public ApproverScope getTipoDeProceso() {
        return tipoDeProceso;
    }

    public String getTitulo() {
        return titulo;
    }

}
