package functions

import coroutines.ContinuationBase

/** A suspend block with a receiver: it returns its result, or COROUTINE_SUSPENDED. */
fun interface SuspendFunction {
    fun invoke(receiver: Any?, continuation: ContinuationBase): Any?
}
