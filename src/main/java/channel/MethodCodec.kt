package channel

import java.nio.ByteBuffer

/** Decodes the method calls of a channel and encodes their replies. */
interface MethodCodec {
    /**
     * Both codecs here throw on a null message instead of returning a call.
     */
    fun decodeMethodCall(message: ByteBuffer?): MethodCall

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer
}
