package coroutines

/** Where a suspended computation goes on; a failure arrives as a CompletedExceptionally. */
interface ContinuationBase {
    val context: CoroutineContext

    fun resumeWith(result: Any?)
}
