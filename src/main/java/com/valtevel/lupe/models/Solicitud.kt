/*
 * Holds one request record exchanged as JSON, with Gson mapping each annotated property to the
 * JSON key written in its annotation. Every property is mutable and either nullable or defaulted,
 * so an instance can be created empty and filled field by field. A key missing from the JSON
 * leaves its property at null. Several fields come in id and name pairs, and statuses, scopes and
 * correction kinds are held as enums from the utils package.
 */
package com.valtevel.lupe.models

import com.google.gson.annotations.SerializedName
import com.valtevel.lupe.utils.ApproverScope
import com.valtevel.lupe.utils.DayCountType
import com.valtevel.lupe.utils.MarkType
import com.valtevel.lupe.utils.RequestStatus
import com.valtevel.lupe.utils.RoleType

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor.
 * isExpanded has no annotation, so Gson reads and writes it under its own property name. It is
 * also part of the generated equals, hashCode and copy, so two requests that differ only in
 * expansion compare unequal. cantidad and cantidadFormatted are stored independently, and nothing
 * here derives one from the other. Dates and the hour stay as unparsed strings.
 */
data class Solicitud(
    @SerializedName("id")
    var id: Long? = null,
    @SerializedName("solicitanteId")
    var solicitanteId: Long? = null,
    @SerializedName("creadoPorId")
    var creadoPorId: Long? = null,
    @SerializedName("asunto")
    var asunto: String? = null,
    @SerializedName("cuerpo")
    var cuerpo: String? = null,
    @SerializedName("fecha")
    var fecha: String? = null,
    @SerializedName("fechaFin")
    var fechaFin: String? = null,
    @SerializedName("hora")
    var hora: String? = null,
    @SerializedName("observacionesAprobador")
    var observacionesAprobador: String? = null,

    @SerializedName("solicitudTipoId")
    var solicitudTipoId: Long? = null,
    @SerializedName("solicitudTipoNombre")
    var solicitudTipoNombre: String? = null,
    @SerializedName("fechaHoraCreacion")
    var fechaHoraCreacion: String? = null,
    @SerializedName("estadoSolicitud")
    var estadoSolicitud: RequestStatus? = null,
    @SerializedName("causaSolicitadaId")
    var causaSolicitadaId: Long? = null,
    @SerializedName("causaSolicitadaNombre")
    var causaSolicitadaNombre: String? = null,
    @SerializedName("causaMarcajeIncidenciaId")
    var causaMarcajeIncidenciaId: Long? = null,
    @SerializedName("causaMarcajeIncidenciaNombre")
    var causaMarcajeIncidenciaNombre: String? = null,
    @SerializedName("horarioSolicitadoId")
    var horarioSolicitadoId: Long? = null,
    @SerializedName("horarioSolicitadoTitulo")
    var horarioSolicitadoTitulo: String? = null,

    @SerializedName("solicitudTipoSolicitudTipoSistemaId")
    var solicitudTipoSolicitudTipoSistemaId: Long? = null,
    @SerializedName("tipoDia")
    var tipoDia: DayCountType? = null,
    @SerializedName("tipoDeProceso")
    var tipoDeProceso: ApproverScope? = null,

    @SerializedName("estadoProceso")
    var estadoProceso: RoleType? = null,

    @SerializedName("tipoCorreccion")
    var tipoCorreccion: MarkType? = null,

    var isExpanded: Boolean = false,

    // Operacion
    @SerializedName("operacion")
    var operacion: Operation? = null,

    @SerializedName("contadorSolicitadoId")
    var contadorSolicitadoId: Long? = null,
    @SerializedName("contadorSolicitadoNombre")
    var contadorSolicitadoNombre: String? = null,
    @SerializedName("cantidad")
    var cantidad: Float? = null,
    @SerializedName("cantidadFormatted")
    var cantidadFormatted: String? = null,
)
