/*
 * Registers a handler under the channel's name. Each incoming message is decoded into a
 * MethodCall, and the handler's answer goes back either as an encoded success envelope or, when
 * the call is not implemented, as a null reply.
 */
package channel

import plugin.BinaryMessageHandler
import plugin.BinaryMessenger

/** A named channel of method calls from the Dart side, decoded with [codec]. */
class MethodChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MethodCodec,
    taskQueue: Any?,
) {
    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.setMessageHandler(name, BinaryMessageHandler { message, reply ->
            handler.onMethodCall(codec.decodeMethodCall(message), object : MethodResult {
                override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))

                override fun notImplemented() = reply.reply(null)
            })
        })
    }
}
