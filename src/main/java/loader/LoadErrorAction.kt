package loader

/**
 * What to do after a load error: [type] 0 retries and 1 retries with the error count reset, after
 * [retryDelayMs]; 2 stops without and 3 with a fatal error.
 */
class LoadErrorAction(
    @JvmField val type: Int,
    @JvmField val retryDelayMs: Long,
    flag: Boolean,
) {
    /**
     * Types 2 and 3 are not retries, so retryDelayMs matters only for 0 and 1.
     */
    fun isRetry(): Boolean = type == 0 || type == 1
}
