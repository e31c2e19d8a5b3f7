/*
 * Describes one request type as JSON, holding its id, name, approver scope and system type id.
 */
package com.valtevel.lupe.models

import com.google.gson.annotations.SerializedName
import com.valtevel.lupe.utils.ApproverScope

/**
 * All properties default to null, so it can be built empty.
 */
data class SolicitudTipo(
    @SerializedName("id")
    var id: Long? = null,
    @SerializedName("nombre")
    var nombre: String? = null,
    @SerializedName("tipoDeProceso")
    var tipoDeProceso: ApproverScope? = null,
    @SerializedName("solicitudTipoSistemaId")
    var solicitudTipoSistemaId: Long? = null,
)
