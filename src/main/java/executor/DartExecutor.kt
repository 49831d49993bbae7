package executor

import java.nio.ByteBuffer
import plugin.BinaryMessageHandler
import plugin.BinaryMessenger
import plugin.BinaryReply

/**
 * The platform end of an engine's channels: one handler per channel for the messages that come from
 * the Dart side, and [dart] for what the platform sends to it.
 */
class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessageHandler>()

    /** The Dart side's messenger; set when the engine attaches it. */
    @JvmField
    var dart: BinaryMessenger? = null

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) {
        val target = dart
        if (target == null) callback?.reply(null) else target.send(channel, message, callback)
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** A message from the Dart side goes to its channel's handler; with none, null is the reply. */
    fun handleMessageFromDart(channel: String, message: ByteBuffer?, reply: BinaryReply) {
        val handler = handlers[channel]
        if (handler == null) reply.reply(null) else handler.onMessage(message, reply)
    }
}
