package loader

/** How often loads of a data type are retried at least. */
fun interface ErrorPolicy {
    /**
     * The answer depends only on the data type, never on the error.
     */
    fun getMinimumLoadableRetryCount(type: Int): Int
}
