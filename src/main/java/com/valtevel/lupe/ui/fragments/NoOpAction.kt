/*
 * Completion callback that does nothing, for calls requiring a handler.
 */
package com.valtevel.lupe.ui.fragments

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        noOp()
    }

    fun noOp() {
        // No operation
    }
}
