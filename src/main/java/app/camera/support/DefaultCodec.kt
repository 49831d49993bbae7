package app.camera.support

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import decoding.DecodedValue
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.StandardCharsets
import requests.DecodeRequest

/** The default decoder: the buffer's bytes are strict UTF-8 text. */
class DefaultCodec : CameraUtils() {
    /**
     * Reads from the backing array's index 0 to limit and ignores the buffer's position. A direct
     * or read-only buffer has no accessible array.
     */
    override fun decodeFromBuffer(request: DecodeRequest, buffer: ByteBuffer) =
        DecodedValue(decodeString(buffer.array(), 0, buffer.limit()))

    // Malformed or truncated UTF-8 is an error, never replaced.
    override fun decodeString(bytes: ByteArray, index: Int, size: Int): String = try {
        // A fresh CharsetDecoder reports malformed input instead of replacing it.
        StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes, index, size)).toString()
    } catch (e: CharacterCodingException) {
        throw InvalidProtocolBufferException("Protocol message had invalid UTF-8.")
    }

    // Writes at most length bytes from offset and returns the position after the last one.
    override fun encodeString(text: String, out: ByteArray, offset: Int, length: Int): Int {
        val bytes = text.toByteArray(StandardCharsets.UTF_8)
        // The check runs before copying, so nothing is written when the text does not fit. length
        // counts UTF-8 bytes: "é" needs 2.
        if (bytes.size > length) throw ArrayIndexOutOfBoundsException("Failed writing $text at index ${offset + length}")
        bytes.copyInto(out, offset)
        return offset + bytes.size
    }

    // 0 when bytes[offset, limit) is well-formed UTF-8, -1 when it is not.
    override fun readBytes(bytes: ByteArray, offset: Int, limit: Int) = try {
        // Only validity matters here; the decoded text is thrown away.
        decodeString(bytes, offset, limit - offset)
        0
    } catch (e: InvalidProtocolBufferException) {
        -1
    }
}
