package channel

import java.nio.ByteBuffer
import org.json.JSONObject
import org.json.JSONTokener
import plugin.MessageCodec

/** Messages as UTF-8 JSON text; maps and lists become JSON objects and arrays. */
class JsonMessageCodec private constructor() : MessageCodec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        // A null message encodes to no buffer, and a null buffer decodes to null.
        if (message == null) return null
        val json = JSONObject.wrap(message)
        // A plain string must be quoted to be a JSON value.
        val text = if (json is String) JSONObject.quote(json) else json.toString()
        // Kotlin's toByteArray and String(bytes) both default to UTF-8.
        return ByteBuffer.wrap(text.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        val bytes = ByteArray(message.remaining())
        // Reads from position to limit, so the buffer is consumed.
        message.get(bytes)
        return JSONTokener(String(bytes)).nextValue()
    }

    companion object {
        @JvmField
        val INSTANCE = JsonMessageCodec()
    }
}
