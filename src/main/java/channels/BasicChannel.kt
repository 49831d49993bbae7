package channels

import channel.MessageListener
import messaging.ReplyCallback
import plugin.BinaryMessenger
import plugin.MessageCodec

/**
 * A named channel of single messages on a messenger, encoded with [codec]. [kind] and [flag] are
 * kept as given.
 */
open class BasicChannel(
    @JvmField val messenger: BinaryMessenger,
    @JvmField val name: String,
    @JvmField val codec: MessageCodec,
    @JvmField val taskQueue: Any?,
    @JvmField val kind: Int,
    @JvmField val flag: Boolean
) {
    /** Sends [message] to the other side; [callback] gets its decoded reply. */
    fun send(message: Any?, callback: ReplyCallback?) {
        // A null callback is passed on as null rather than wrapped.
        messenger.send(name, codec.encodeMessage(message),
            callback?.let { { reply -> it.reply(codec.decodeMessage(reply)) } })
    }

    /** A null handler unregisters the channel. */
    fun setMessageHandler(handler: MessageListener?) {
        if (handler == null) {
            // Removes the registration rather than installing a handler that ignores messages.
            messenger.setMessageHandler(name, null)
            return
        }
        // Each reply is encoded with the same codec that decoded its message.
        messenger.setMessageHandler(name) { message, reply ->
            handler.dispatchResult(codec.decodeMessage(message)) { reply.reply(codec.encodeMessage(it)) }
        }
    }
}
