package continuation

import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Base class for coroutine state machines: runs one step and passes its outcome
 * up the chain of completions.
 */
public abstract class BaseContinuation(
    // This is a callback form of caller coroutine that should be invoked upon completion of this coroutine.
    private val completion: Continuation<Any?>?
) : Continuation<Any?>, Serializable {

    public open fun getStackTraceElement(): StackTraceElement? = stackTraceElementOf(this)

    public final override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param = result
        // Walks up the completion chain in a loop while the completions are BaseContinuation instances
        while (true) {
            probeCoroutineResumed(current)
            // Throws if the completion is null, so every continuation resumed through this loop
            // needs a caller to report to.
            val completion = current.completion!!
            val outcome: Result<Any?> = try {
                val value = current.invokeStep(param)
                // On suspension the step resumes this continuation later, so the loop stops
                // without releasing or passing anything up.
                if (value === COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (exception: Throwable) {
                Result.failure(exception)
            }
            // Released before the outcome moves up, once this frame has finished.
            current.releaseIntercepted()
            // Looping over BaseContinuation completions keeps the stack flat; any other completion
            // is resumed once, directly.
            if (completion !is BaseContinuation) {
                completion.resumeWith(outcome)
                return
            }
            current = completion
            param = outcome
        }
    }

    public override fun toString(): String =
        "Continuation at " + (getStackTraceElement() ?: this::class.java.name)

    protected abstract fun invokeStep(result: Result<Any?>): Any?

    protected open fun releaseIntercepted() {}
}
