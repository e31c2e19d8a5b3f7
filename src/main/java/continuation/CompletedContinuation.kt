/*
 * A stateless singleton, so one shared instance marks every finished frame and can be compared by
 * identity. Reading context or resuming throws IllegalStateException through error, while toString
 * gives the same text without throwing.
 */
package continuation

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Marker left in place of the intercepted continuation once a frame has finished. It must never
 * be resumed or asked for its context.
 */
internal object CompletedContinuation : Continuation<Any?> {
    override val context: CoroutineContext
        get() = error("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) {
        error("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}
