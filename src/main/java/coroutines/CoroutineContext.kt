package coroutines

/** A coroutine's context: its elements, looked up by key. */
interface CoroutineContext {
    fun get(key: ContextKey): ContextElement?
}
