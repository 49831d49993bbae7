package lazyinit

/** A value computed by [initializer] on first read. */
class LazyValue(initializer: () -> Any?) {
    /**
     * Kotlin's default lazy is synchronized, so the initializer runs once. If it throws, the next
     * read tries again.
     */
    val value by lazy(initializer)
}
