/*
 * Serves the Dart side's Recorder calls by index through the proxy's shared instances map. Call 0
 * stores a Recorder under the given identifier, and calls 1 to 3 reply with its fields. Any higher
 * index registers a PendingRecording for the path argument and replies with its new identifier.
 */
package camerax

import channel.MessageListener
import messaging.ReplyCallback

class Recorder(val aspectRatio: Long?, val targetVideoEncodingBitRate: Long?, val qualitySelector: Any?)

class PendingRecording(val path: String)

/** Serves Recorder call [index]; the first argument is the instance's identifier. */
class RecorderHandler(private val api: PigeonProxy, private val index: Int) : MessageListener {
    override fun dispatchResult(message: Any?, reply: ReplyCallback) = answer(reply) {
        val args = message as List<*>
        val id = (args[0] as Number).toLong()
        if (index == 0) {
            api.instances[id] = Recorder((args[1] as Number?)?.toLong(), (args[2] as Number?)?.toLong(), args[3])
            null
        } else {
            // If no Recorder is stored under this identifier, the cast throws and answer replies
            // with an error.
            val recorder = api.instances[id] as Recorder
            when (index) {
                1 -> recorder.aspectRatio
                2 -> recorder.targetVideoEncodingBitRate
                3 -> recorder.qualitySelector
                // The new pending recording is answered by its identifier.
                else -> api.add(PendingRecording(args[1] as String))
            }
        }
    }
}
