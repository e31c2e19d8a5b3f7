/*
 * Holds an employee profile that Gson fills from the JSON keys in each SerializedName; all twelve
 * properties are nullable strings that default to null, and nothing in the class checks that any
 * of them is present.
 */
package com.valtevel.lupe.models

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equals, hashCode and copy span all twelve properties, so two profiles that
 * differ only in imagen compare unequal.
 */
data class Employee(
        @SerializedName("imagen")
  val imagen: String? = null,
  @SerializedName("numEmpleado")
  val numEmpleado: String? = null,
  @SerializedName("dni")
  val dni: String? = null,
  @SerializedName("nombre")
  val nombre: String? = null,
  @SerializedName("apellidos")
  val apellidos: String? = null,
  @SerializedName("email")
  val email: String? = null,
  @SerializedName("telefono")
  val telefono: String? = null,
  @SerializedName("empresaNombre")
  val empresaNombre: String? = null,
  @SerializedName("centroNombre")
  val centroNombre: String? = null,
  @SerializedName("departamentoNombre")
  val departamentoNombre: String? = null,
  @SerializedName("seccionesDescripcion")
  val seccionesDescripcion: String? = null,
  @SerializedName("cargosDescripcion")
  val cargosDescripcion: String? = null
) {
  /**
   * The output includes dni, email and telefono, so logging it prints those values.
   */
  override fun toString(): String =
    "Personal(imagen=$imagen, numEmpleado=$numEmpleado, dni=$dni, nombre=$nombre, apellidos=$apellidos, email=$email, telefono=$telefono, empresaNombre=$empresaNombre, centroNombre=$centroNombre, departamentoNombre=$departamentoNombre, seccionesDescripcion=$seccionesDescripcion, cargosDescripcion=$cargosDescripcion)"
}
