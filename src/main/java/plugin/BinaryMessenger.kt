package plugin

import java.nio.ByteBuffer

/** Sends binary messages on named channels and routes the ones that arrive to their handler. */
interface BinaryMessenger {
    /**
     * message and callback may both be null.
     */
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

    /** A null handler unregisters the channel. */
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}

fun interface BinaryMessageHandler {
    /**
     * The handler answers through reply, whose content may be null.
     */
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
}

fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}
