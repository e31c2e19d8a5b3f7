/*
 * Holds one punch record, filled by setters or by Gson, which maps fields without @SerializedName
 * by their own Java names. Being Serializable, a whole instance can be stored or passed as one
 * value. Getters return the stored strings as they are, and formatFecha and isEntrada derive a
 * display date and the direction from them.
 */
package com.valtevel.lupe.models;

import com.google.gson.annotations.SerializedName;
import com.valtevel.lupe.utils.PunchType;
import app.helpers.DateUtils;

import java.io.Serializable;

public class Punch implements Serializable {

    /**
     * Key name for passing a Punch as a single serialized value.
     */
    public static final String ARG_MARCAJE = "ARG_MARCAJE";

    @SerializedName("id")
    private Long id;

    /**
     * Primitive, so it reads 0 until setPersonalId is called.
     */
    private long personalId;

    @SerializedName("fecha")
    private String fecha;

    /**
     * Primitive, so it reads 0 until setMetodoMarcajeId is called.
     */
    private int metodoMarcajeId;

    @SerializedName("longitud")
    private String longitud;

    @SerializedName("latitud")
    private String latitud;

    @SerializedName("sentido")
    private String sentido;

    @SerializedName("zonaHoraria")
    private String zonaHoraria;

    @SerializedName("causaNombre")
    private String causaNombre;

    /**
     * Boxed, so it stays null unless setCausaId or Gson gives it a value.
     */
    private Long causaId;

    /**
     * Primitive, so it reads false when the JSON lacks this key.
     */
    private boolean tieneJustificante;

    private String estadoJustificante;

    /* getters */

    public Long getCausaId() {
        return causaId;
    }

    public String getCausaNombre() {
        return causaNombre;
    }

    public String getEstadoJustificante() {
        return estadoJustificante;
    }

    public String getFecha() {
        return fecha;
    }

    /**
     * Returns an empty string for a null fecha, so callers can show the result directly. Otherwise
     * it converts the stored string from the pattern given here into outputFormat.
     */
    public String formatFecha(String outputFormat) {
        if (fecha != null) {
            return DateUtils.convertDate(fecha, "yyy-MM-dd'T'HH:mm:ssZ", outputFormat);
        } else {
            return "";
        }
    }

    public Long getId() {
        return id;
    }

    public String getSentido() {
        return sentido;
    }

    public boolean isEntrada() {
        // False when sentido is null. The match is exact and case-sensitive against the constant
        // name "ENTRADA".
        return PunchType.ENTRADA.name().equals(sentido);
    }

    public boolean hasJustificante() {
        return tieneJustificante;
    }

    /* setters */

    public void setCausaId(Long causaId) {
        this.causaId = causaId;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public void setMetodoMarcajeId(int metodoMarcajeId) {
        this.metodoMarcajeId = metodoMarcajeId;
    }

    public void setPersonalId(long personalId) {
        this.personalId = personalId;
    }

    public void setSentido(String sentido) {
        this.sentido = sentido;
    }

    public void setZonaHoraria(String zonaHoraria) {
        this.zonaHoraria = zonaHoraria;
    }
}
