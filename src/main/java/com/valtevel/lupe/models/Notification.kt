/*
 * Holds a Gson-mapped notification record; leido alone is a var, so the read state can change in
 * place.
 */
package com.valtevel.lupe.models

import com.google.gson.annotations.SerializedName

/**
 * Because leido is a constructor property, changing it changes equals and hashCode results.
 */
data class Notification(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("fecha")
    val fecha: String? = null,
    @SerializedName("asunto")
    val asunto: String? = null,
    @SerializedName("tipo")
    val tipo: NotificationType? = null,
    @SerializedName("leido")
    var leido: Boolean = false
) {
    override fun toString(): String =
        "Notificacion(id=$id, fecha=$fecha, asunto=$asunto, tipo=$tipo, leido=$leido)"
}
