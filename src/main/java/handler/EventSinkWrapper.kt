package handler

import channel.BoundEventSink
import channel.EventSinkHolder

/** Hands the video events (kind 19) on to the channel's sink, if there is one. */
class EventSinkWrapper(private val sink: BoundEventSink?, kind: Int) : EventSinkHolder {
    override fun success(event: Any?) {
        sink?.success(event)
    }
}
