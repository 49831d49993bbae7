package dispatch

import async.ContinuationInterceptor
import continuations.Continuation
import coroutines.ContinuationBase

/** Resumes [continuation] through the dispatcher instead of on the caller's thread. */
class DispatchedContinuation(
    private val interceptor: ContinuationInterceptor,
    private val continuation: Continuation
) : ContinuationBase {
    override val context get() = continuation.context

    override fun resumeWith(result: Any?) = interceptor.dispatch { continuation.resumeWith(result) }
}
