package channel

import plugin.BinaryMessenger

/** The sink of one listen on an event channel: each event goes to the Dart side as a success envelope. */
class BoundEventSink(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MethodCodec,
) : EventSinkHolder {
    /**
     * No reply is expected, so the callback is null.
     */
    override fun success(event: Any?) = messenger.send(name, codec.encodeSuccessEnvelope(event), null)
}
