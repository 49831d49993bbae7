package async

import coroutines.ContextElement
import coroutines.ContextKey

/** The dispatcher of a context: it decides where resumed continuations run. */
interface ContinuationInterceptor : ContextElement {
    /**
     * Every interceptor answers to the same key, ContextKey.KEY.
     */
    override val key: ContextKey get() = ContextKey.KEY

    fun dispatch(block: Runnable)
}
