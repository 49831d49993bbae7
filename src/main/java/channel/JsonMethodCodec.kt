/*
 * Builds on JsonMessageCodec: a call is read from a JSON object, and a result is wrapped in a
 * one-element array before it is encoded.
 */
package channel

import java.nio.ByteBuffer
import org.json.JSONArray
import org.json.JSONObject

/** Method calls as JSON objects {"method", "args"}; a success envelope is [result]. */
class JsonMethodCodec private constructor() : MethodCodec {
    override fun decodeMethodCall(message: ByteBuffer?): MethodCall {
        val json = JsonMessageCodec.INSTANCE.decodeMessage(message) as JSONObject
        val args = json.opt("args")
        // A missing args key gives null from opt, and a JSON null also becomes null; a missing
        // method key makes getString throw.
        return MethodCall(json.getString("method"), if (args == JSONObject.NULL) null else args)
    }

    override fun encodeSuccessEnvelope(result: Any?): ByteBuffer =
        JsonMessageCodec.INSTANCE.encodeMessage(JSONArray().put(JSONObject.wrap(result)))!!

    companion object {
        @JvmField
        val INSTANCE = JsonMethodCodec()
    }
}
