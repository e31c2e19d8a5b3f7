/*
 * Adds interception to BaseContinuation: getIntercepted asks the context's ContinuationInterceptor
 * for a wrapper once and caches it, and releaseIntercepted, run by BaseContinuation after a step
 * finishes, hands that wrapper back and sets the slot to CompletedContinuation.
 */
package continuation

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Continuation that can be wrapped by the [ContinuationInterceptor] of its context.
 */
public abstract class ContinuationImpl(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuation(completion) {
    /**
     * Borrows the completion's context; with a null completion, reading context throws.
     */
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    public override val context: CoroutineContext
        get() = _context!!

    // Intercepted form of this continuation, created only once and cached
    @Transient
    private var intercepted: Continuation<Any?>? = null

    protected override fun releaseIntercepted() {
        val intercepted = intercepted
        // Skipped when no wrapper was ever made or the interceptor returned this object itself.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
    }

    public fun getIntercepted(): Continuation<Any?> =
        intercepted
            ?: ((context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
                .also { intercepted = it })
}
