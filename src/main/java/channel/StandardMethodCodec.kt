package channel

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import unnamed.StandardMessageCodec

/**
 * The standard method codec: a call is the method name followed by its arguments, and a success
 * envelope is a 0 byte followed by the result, both as standard values.
 */
open class StandardMethodCodec(kind: Int) : StandardMessageCodec(kind), MethodCodec {
    override fun decodeMethodCall(message: ByteBuffer?): MethodCall {
        // Sets native order on the caller's buffer, matching the order that encoding uses.
        message!!.order(ByteOrder.nativeOrder())
        val method = readValue(message)
        val arguments = readValue(message)
        // A non-string name or leftover bytes mean the call is corrupted.
        if (method is String && !message.hasRemaining()) return MethodCall(method, arguments)
        throw IllegalArgumentException("Method call corrupted")
    }

    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer {
        val out = ByteArrayOutputStream()
        out.write(0)
        writeValue(out, result)
        val bytes = out.toByteArray()
        // A direct buffer in native order; flip makes it readable from position 0.
        return ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder()).put(bytes).flip()
    }

    companion object {
        @JvmField
        val INSTANCE = StandardMethodCodec(0)
    }
}
