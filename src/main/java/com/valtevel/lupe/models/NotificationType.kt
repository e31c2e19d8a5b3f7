/*
 * Lists the four kinds a notification can have.
 */
package com.valtevel.lupe.models

/**
 * Kind of a notification, sent by the API in "tipo" under the constant's name.
 */
enum class NotificationType {
    SOLICITUD,
    MARCAJE,
    CONTADOR,
    GENERAL
}
