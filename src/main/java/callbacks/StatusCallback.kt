package callbacks

/** The task side of a Play-services-style call: it ends with a result or with a failure. */
class StatusCallback {
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    /**
     * Neither setter clears the other field, so both may end up set.
     */
    fun setResult(value: Any?) {
        result = value
    }

    fun setException(e: Exception) {
        exception = e
    }
}
