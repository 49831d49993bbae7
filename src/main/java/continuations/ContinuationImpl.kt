package continuations

import coroutines.ContinuationBase

/** A step of a suspend computation that hands what it is resumed with on to its completion. */
abstract class ContinuationImpl(private val completion: ContinuationBase) : ContinuationBase {
    override fun resumeWith(result: Any?) = completion.resumeWith(result)
}
