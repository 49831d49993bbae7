package futures

/** The callback of a future: its value, or the failure. */
interface FutureResultCallback {
    fun onSuccess(result: Any?)

    fun onError(t: Throwable)
}
