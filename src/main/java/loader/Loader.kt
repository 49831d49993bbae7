package loader

/**
 * Type 3 makes isRetry false, so this action never retries.
 */
object Loader {
    /** No retry: the error is fatal. */
    @JvmField
    val dontRetryFatal = LoadErrorAction(3, -9223372036854775807L, false)
}
