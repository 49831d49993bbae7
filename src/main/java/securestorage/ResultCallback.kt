package securestorage

/** The outcome of an asynchronous step. */
interface ResultCallback {
    /**
     * result may be null; failures come through onError instead.
     */
    fun onSuccess(result: Any?)

    fun onError(e: Exception)
}
