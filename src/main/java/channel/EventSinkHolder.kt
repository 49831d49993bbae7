package channel

/** Takes the events of a stream. */
interface EventSinkHolder {
    /**
     * Takes one event per call; the type allows a null event.
     */
    fun success(event: Any?)
}
