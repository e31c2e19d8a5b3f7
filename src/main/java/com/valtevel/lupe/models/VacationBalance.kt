/*
 * Gson-mapped vacation day counts for the current and previous year; each count is a nullable Int
 * that stays null when its JSON key is absent.
 */
package com.valtevel.lupe.models

import com.google.gson.annotations.SerializedName

data class VacationBalance(
    @SerializedName("diasVacaciones") val diasVacaciones: Int? = null,
    @SerializedName("diasVacacionesAnyoAnterior") val diasVacacionesAnyoAnterior: Int? = null,
    @SerializedName("diasAsignados") val diasAsignados: Int? = null,
    @SerializedName("diasDisfrutados") val diasDisfrutados: Int? = null,
    @SerializedName("diasPendientes") val diasPendientes: Int? = null,
    @SerializedName("diasAsignadosAnyoAnterior") val diasAsignadosAnyoAnterior: Int? = null,
    @SerializedName("diasDisfrutadosAnyoAnterior") val diasDisfrutadosAnyoAnterior: Int? = null,
    @SerializedName("diasPendientesAnyoAnterior") val diasPendientesAnyoAnterior: Int? = null,
) {
    /**
     * Labels the output "SaldosVacaciones" rather than the class name; null counts print as
     * "null".
     */
    override fun toString(): String =
        "SaldosVacaciones(diasVacaciones=" + diasVacaciones + ", diasVacacionesAnyoAnterior=" +
            diasVacacionesAnyoAnterior + ", diasAsignados=" + diasAsignados + ", diasDisfrutados=" +
            diasDisfrutados + ", diasPendientes=" + diasPendientes + ", diasAsignadosAnyoAnterior=" +
            diasAsignadosAnyoAnterior + ", diasDisfrutadosAnyoAnterior=" + diasDisfrutadosAnyoAnterior +
            ", diasPendientesAnyoAnterior=" + diasPendientesAnyoAnterior + ")"
}
