package result

/** The callback of a pigeon call: it gets the call's result or failure. */
fun interface Result {
    /**
     * Each call carries either a value or a failure, never both.
     */
    fun reply(result: kotlin.Result<Any?>)
}
