/*
 * Encodes a value into a direct ByteBuffer and decodes it back. writeValue writes a type byte and
 * then the payload, recursing into list elements and into map keys and values. readValueOfType
 * reads each case back from its type byte. Strings, byte arrays, lists and maps carry a
 * variable-length size prefix. Doubles are padded to an 8-byte boundary counted from the start of
 * the message, so the writer's stream offset and the reader's buffer position must share the same
 * origin.
 */
package unnamed

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import plugin.MessageCodec

/**
 * The standard binary message codec: null, booleans, Int, Long, Double, String, byte arrays, lists
 * and maps, each behind a type byte, in the platform's byte order. [kind] names the plug-in that
 * uses it (1 camera, 7 web view).
 */
open class StandardMessageCodec(@JvmField val kind: Int) : MessageCodec {
    /**
     * A null message gives a null buffer, not the NULL type byte. The bytes are copied into a
     * direct buffer in native order and flipped, so the position is 0 and the limit is the message
     * length.
     */
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val out = ByteArrayOutputStream()
        writeValue(out, message)
        val bytes = out.toByteArray()
        return ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder()).put(bytes).also { it.flip() }
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // This sets the order on the caller's buffer itself, which stays in native order
        // afterwards.
        message.order(ByteOrder.nativeOrder())
        val value = readValue(message)
        // Exactly one value must fill the buffer; any leftover bytes throw
        // IllegalArgumentException.
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    /**
     * Short and Byte are written under the INT tag and Float under DOUBLE, so they decode as Int
     * and Double. Any other type, such as a Set, throws.
     */
    protected open fun writeValue(out: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> out.write(NULL)
            true -> out.write(TRUE)
            false -> out.write(FALSE)
            is Int, is Short, is Byte -> { out.write(INT); writeBytes(out, 4) { it.putInt((value as Number).toInt()) } }
            is Long -> { out.write(LONG); writeBytes(out, 8) { it.putLong(value) } }
            is Float, is Double -> {
                out.write(DOUBLE)
                // Padding counts from the start of the message. After a type byte at offset 0 the
                // stream size is 1, so 7 zero bytes follow and the double starts at offset 8.
                align(out, 8)
                writeBytes(out, 8) { it.putDouble((value as Number).toDouble()) }
            }
            is String -> { out.write(STRING); writeByteArray(out, value.toByteArray(Charsets.UTF_8)) }
            is ByteArray -> { out.write(BYTES); writeByteArray(out, value) }
            is List<*> -> { out.write(LIST); writeSize(out, value.size); value.forEach { writeValue(out, it) } }
            is Map<*, *> -> {
                out.write(MAP)
                writeSize(out, value.size)
                value.forEach { (k, v) -> writeValue(out, k); writeValue(out, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    /**
     * An exhausted buffer throws "Message corrupted" here instead of a BufferUnderflowException.
     */
    protected fun readValue(buffer: ByteBuffer): Any? {
        require(buffer.hasRemaining()) { "Message corrupted" }
        return readValueOfType(buffer.get(), buffer)
    }

    /**
     * Lists come back as MutableList and maps as HashMap. A repeated key read later overwrites the
     * earlier one.
     */
    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type.toInt()) {
        NULL -> null
        TRUE -> true
        FALSE -> false
        INT -> buffer.getInt()
        LONG -> buffer.getLong()
        // This skips the same padding the writer added, which matches only when position 0 of the
        // buffer is the start of the message.
        DOUBLE -> { readAlignment(buffer, 8); buffer.getDouble() }
        STRING -> String(readByteArray(buffer), Charsets.UTF_8)
        BYTES -> readByteArray(buffer)
        LIST -> MutableList(readSize(buffer)) { readValue(buffer) }
        MAP -> {
            val map = HashMap<Any?, Any?>()
            // Kotlin evaluates the index before the assigned value, so the key is read first,
            // matching the write order.
            repeat(readSize(buffer)) { map[readValue(buffer)] = readValue(buffer) }
            map
        }
        else -> throw IllegalArgumentException("Message corrupted")
    }

    /**
     * Each number goes through a fresh heap buffer in native order, matching the order
     * decodeMessage sets.
     */
    private fun writeBytes(out: ByteArrayOutputStream, size: Int, put: (ByteBuffer) -> Unit) {
        val b = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder())
        put(b)
        out.write(b.array())
    }

    // Sizes below 254 take one byte; 254 is followed by a 16-bit size and 255 by a 32-bit one.
    private fun writeSize(out: ByteArrayOutputStream, size: Int) {
        // For example, 300 is written as 254 plus 2 bytes, and 70000 as 255 plus 4 bytes.
        when {
            size < 254 -> out.write(size)
            size <= 0xffff -> { out.write(254); writeBytes(out, 2) { it.putShort(size.toShort()) } }
            else -> { out.write(255); writeBytes(out, 4) { it.putInt(size) } }
        }
    }

    private fun writeByteArray(out: ByteArrayOutputStream, bytes: ByteArray) {
        writeSize(out, bytes.size)
        out.write(bytes)
    }

    private fun align(out: ByteArrayOutputStream, alignment: Int) {
        // For example, a stream size of 13 with alignment 8 gives mod 5, so 3 zero bytes are
        // written.
        val mod = out.size() % alignment
        if (mod != 0) repeat(alignment - mod) { out.write(0) }
    }

    private fun readSize(buffer: ByteBuffer): Int {
        // The marker and the 16-bit size are masked so that they read as unsigned values: 254, 255
        // and sizes up to 65535 stay positive.
        val first = buffer.get().toInt() and 0xff
        return when {
            first < 254 -> first
            first == 254 -> buffer.getShort().toInt() and 0xffff
            else -> buffer.getInt()
        }
    }

    /**
     * Asking for more bytes than remain throws BufferUnderflowException.
     */
    private fun readByteArray(buffer: ByteBuffer): ByteArray = ByteArray(readSize(buffer)).also { buffer.get(it) }

    private fun readAlignment(buffer: ByteBuffer, alignment: Int) {
        val mod = buffer.position() % alignment
        if (mod != 0) buffer.position(buffer.position() + alignment - mod)
    }

    /**
     * These are the type bytes shared by writer and reader; values missing from the run are not
     * handled here.
     */
    private companion object {
        const val NULL = 0
        const val TRUE = 1
        const val FALSE = 2
        const val INT = 3
        const val LONG = 4
        const val DOUBLE = 6
        const val STRING = 7
        const val BYTES = 8
        const val LIST = 12
        const val MAP = 13
    }
}
