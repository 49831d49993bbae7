package coroutines

/** One element of a context; on its own it is a context holding just itself. */
interface ContextElement : CoroutineContext {
    val key: ContextKey

    override fun get(key: ContextKey): ContextElement? = if (key == this.key) this else null
}
