/*
 * Holds a Gson-mapped counter record whose process type is an ApproverScope and whose period is a
 * PeriodUnit.
 */
package com.valtevel.lupe.models

import com.google.gson.annotations.SerializedName
import com.valtevel.lupe.utils.ApproverScope

data class Counter(
        @SerializedName("id")
        val id: Long? = null,
        @SerializedName("nombre")
        val nombre: String? = null,
        @SerializedName("tipoDeProceso")
        val tipoDeProceso: ApproverScope? = null,
        @SerializedName("periodo")
        val periodo: PeriodUnit? = null
) {
    /**
     * Prints the label Contador in place of the class name.
     */
    override fun toString(): String =
        "Contador(id=$id, nombre=$nombre, tipoDeProceso=$tipoDeProceso, periodo=$periodo)"
}
