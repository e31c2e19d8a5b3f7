/*
 * Error callback that prints the throwable's stack trace and does nothing else.
 */
package com.valtevel.lupe.ui.fragments

internal object PrintStackTraceAction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        logError(throwable)
    }

    fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
