package channel

/** The answer to one method call. */
interface MethodResult {
    /**
     * A null result is allowed, and it differs from notImplemented.
     */
    fun success(result: Any?)

    /** An empty reply: the call is not handled. */
    fun notImplemented()
}
