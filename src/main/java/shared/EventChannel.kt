package shared

import channel.BoundEventSink
import channel.MethodCodec
import channel.StreamHandler
import plugin.BinaryMessageHandler
import plugin.BinaryMessenger

/**
 * A named event stream to the Dart side: its "listen" call hands the handler a sink bound to the
 * channel, "cancel" stops it; both are answered with a null success.
 */
class EventChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MethodCodec,
    kind: Int,
) {
    fun setStreamHandler(handler: StreamHandler) {
        messenger.setMessageHandler(name, BinaryMessageHandler { message, reply ->
            val call = codec.decodeMethodCall(message)
            // Only listen and cancel get an envelope. Any other method gets a bare null and
            // returns early, so there is exactly one reply.
            when (call.method) {
                "listen" -> handler.onListen(call.arguments, BoundEventSink(messenger, name, codec))
                "cancel" -> handler.onCancel(call.arguments)
                else -> return@BinaryMessageHandler reply.reply(null)
            }
            // Reached only after listen or cancel returns normally.
            reply.reply(codec.encodeSuccessEnvelope(null))
        })
    }
}
