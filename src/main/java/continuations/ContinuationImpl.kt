package continuations

import async.CompletedExceptionally
import coroutines.ContinuationBase
import suspension.CoroutineState

/**
 * A step of a suspend computation: resuming runs invokeSuspend, and unless that suspends again its
 * outcome (a throw becomes CompletedExceptionally) goes on to the completion.
 */
abstract class ContinuationImpl(@JvmField val completion: ContinuationBase?) : ContinuationBase {
    // By default a step hands its result on unchanged.
    protected open fun invokeSuspend(result: Any?): Any? = result

    override fun resumeWith(result: Any?) {
        val outcome = try {
            invokeSuspend(result)
        } catch (e: Throwable) {
            CompletedExceptionally(e, false)
        }
        if (outcome !== CoroutineState.COROUTINE_SUSPENDED) completion!!.resumeWith(outcome)
    }
}
