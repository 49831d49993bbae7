package futures

/** The callback of a future: its value, or the failure. */
interface Processor {
    fun onSuccess(result: Any?)

    fun onError(t: Throwable)
}
