package suspension

import continuations.ContinuationImpl
import coroutines.ContinuationBase
import coroutines.EmptyContexts

/** Wraps a completion of restricted suspension: the context is empty, results pass through. */
class RestrictedSuspend(completion: ContinuationBase) : ContinuationImpl(completion) {
    /**
     * Always the empty context, whatever the completion's context is.
     */
    override val context get() = EmptyContexts.EMPTY
}
