/*
 * Holds a company record whose properties Gson pairs with the JSON keys given in each
 * SerializedName; every constructor argument is optional, text values defaulting to null and flags
 * to false.
 */
package com.valtevel.lupe.models

import com.google.gson.annotations.SerializedName

data class Company(
        @SerializedName("id")
        val id: Long? = null,
        @SerializedName("nif")
        val nif: String? = null,
        @SerializedName("nombre")
        val nombre: String? = null,
        @SerializedName("solicitudes")
        val solicitudes: Boolean = false,
        @SerializedName("arrastreVacaciones")
        val arrastreVacaciones: Boolean = false,
        @SerializedName("fechaTopeVacaciones")
        val fechaTopeVacaciones: String? = null,
        @SerializedName("mostrarSaldoVacaciones")
        val mostrarSaldoVacaciones: Boolean = false
) {
    /**
     * Prints the label Empresa instead of the class name, listing the fields in constructor order.
     */
    override fun toString(): String =
        "Empresa(id=$id, nif=$nif, nombre=$nombre, solicitudes=$solicitudes, arrastreVacaciones=$arrastreVacaciones, fechaTopeVacaciones=$fechaTopeVacaciones, mostrarSaldoVacaciones=$mostrarSaldoVacaciones)"
}
