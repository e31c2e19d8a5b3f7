/*
 * Two empty hooks that take a continuation frame and do nothing.
 */
package continuation

import kotlin.coroutines.Continuation

public fun probeCoroutineResumed(frame: Continuation<*>) {}

public fun probeCoroutineSuspended(frame: Continuation<*>) {}
