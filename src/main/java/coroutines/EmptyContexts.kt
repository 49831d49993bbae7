package coroutines

/** The context with no elements. */
class EmptyContexts private constructor() : CoroutineContext {
    override fun get(key: ContextKey): ContextElement? = null

    companion object {
        @JvmField
        val EMPTY = EmptyContexts()
    }
}
