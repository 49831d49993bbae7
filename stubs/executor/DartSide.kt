// Stand-in for the Dart side of a Flutter engine (the engine and the app's Dart code), which is a
// host that is not rebuilt here: it sends messages to the platform through a DartExecutor and keeps
// what the platform sends it.
package executor

import java.nio.ByteBuffer
import plugin.BinaryMessageHandler
import plugin.BinaryMessenger
import plugin.BinaryReply

class DartSide(private val executor: DartExecutor) : BinaryMessenger {
    private val handlers = HashMap<String, BinaryMessageHandler>()

    /** What the platform sent, by channel, in arrival order. */
    val received = ArrayList<Pair<String, ByteBuffer?>>()

    init {
        executor.dart = this
    }

    /** Sends [message] to the platform on [channel] and returns its reply. */
    fun call(channel: String, message: ByteBuffer?): ByteBuffer? {
        // A reply given after handleMessageFromDart returns is lost, and call then returns null.
        var answer: ByteBuffer? = null
        executor.handleMessageFromDart(channel, message) { answer = it }
        return answer
    }

    // The platform's messages arrive here; a Dart handler set for the channel answers them.
    override fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) {
        received.add(channel to message)
        val handler = handlers[channel]
        if (handler == null) callback?.reply(null) else handler.onMessage(message, callback ?: BinaryReply {})
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }
}
