package listeners

import channel.EventSinkHolder

/** A sink that queues events while nobody listens and delivers them, in order, once someone does. */
class ListenerHolder(kind: Int) : EventSinkHolder {
    @JvmField
    var listener: EventSinkHolder? = null

    private val queue = ArrayList<Any?>()

    override fun success(event: Any?) {
        queue.add(event)
        // Queued first, so events still waiting go out before this one.
        dispatch()
    }

    /** Delivers the queued events to the listener; without one they stay queued. */
    fun dispatch() {
        // Setting the listener alone flushes nothing; dispatch has to run again.
        val sink = listener ?: return
        queue.forEach(sink::success)
        queue.clear()
    }
}
