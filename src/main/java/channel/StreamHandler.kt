package channel

/** The platform end of an event stream: the Dart side starts and stops listening. */
interface StreamHandler {
    /**
     * events may be null; onCancel ends the stream that this call starts.
     */
    fun onListen(arguments: Any?, events: EventSinkHolder?)

    fun onCancel(arguments: Any?)
}
