package plugin

import java.nio.ByteBuffer

/** A message codec: turns a value into a binary message and back. */
interface MessageCodec {
    /**
     * Both directions accept and return null.
     */
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}
