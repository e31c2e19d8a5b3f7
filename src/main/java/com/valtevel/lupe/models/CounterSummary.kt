/*
 * Gson-mapped counter entry; each field is nullable and stays null when its JSON key is absent.
 */
package com.valtevel.lupe.models

import com.google.gson.annotations.SerializedName

data class CounterSummary(
    @SerializedName("fecha") val fecha: String? = null,
    @SerializedName(value = "contadorNombre", alternate = ["nombreContador"]) val nombreContador: String? = null,
    @SerializedName("valor") val valor: Float? = null,
    @SerializedName("periodo") val periodo: LeaveUnit? = null,
) {
    override fun toString(): String =
        "ResumenContador(fecha=" + fecha + ", nombreContador=" + nombreContador + ", valor=" + valor +
            ", periodo=" + periodo + ")"
}
