package coroutines

class ContextKey private constructor() {
    companion object {
        /** The key of the continuation interceptor. */
        @JvmField
        val KEY = ContextKey()
    }
}
