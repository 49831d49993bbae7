package continuations

import coroutines.ContinuationBase
import coroutines.CoroutineContext

/** A step with its own context, which caches the intercepted form of itself. */
abstract class Continuation(completion: ContinuationBase, override val context: CoroutineContext) :
    ContinuationImpl(completion) {
    @JvmField
    var intercepted: ContinuationBase? = null
}
