package suspension

import continuations.Continuation
import coroutines.ContinuationBase
import coroutines.CoroutineContext

/** Wraps a completion with its context; results pass through to it. */
class IntermediateSuspend(completion: ContinuationBase, context: CoroutineContext) :
    Continuation(completion, context)
