package loader

object Loader {
    /** No retry: the error is fatal. */
    @JvmField
    val dontRetryFatal = LoadErrorHandlingPolicy(3, -9223372036854775807L, false)
}
