/*
 * Holds company, staff and user references plus a geolocation flag, read through getters only. The
 * boxed ids and names stay null while unset, and geolocalizacion defaults to false.
 */
package com.valtevel.lupe.models;

public class Session {

    private Long empresaId;
    private String empresaNombre;
    private Long personalId;
    private String personalNombre;
    private User user;
    private boolean geolocalizacion;

    /* Getters */

    public Long getEmpresaId() {
        return empresaId;
    }

    public String getEmpresaNombre() {
        return empresaNombre;
    }

    public Long getPersonalId() {
        return personalId;
    }

    public String getPersonalNombre() {
        return personalNombre;
    }

    public User getUser() {
        return user;
    }

    public boolean isGeolocalizacion() {
        return geolocalizacion;
    }

}
