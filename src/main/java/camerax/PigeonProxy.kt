package camerax

import android.content.Context
import android.util.Log
import messaging.ReplyCallback
import plugin.MessageCodec

/** The camera plug-in's registrar: its context, its codec, and the instances calls name by identifier. */
class PigeonProxy(@JvmField val context: Context, @JvmField val provider: CodecProvider) {
    @JvmField
    val instances = HashMap<Long, Any>()
    private var nextIdentifier = 65536L

    // Instances made here get identifiers from 65536 up, clear of the ones the Dart side picks.
    fun add(instance: Any): Long {
        instances[nextIdentifier] = instance
        // Returns the identifier just used, then advances the counter.
        return nextIdentifier++
    }
}

fun interface CodecProvider {
    fun create(): MessageCodec
}

/** Replies as pigeon does: [result], or [code, message, details] when the call throws. */
fun answer(reply: ReplyCallback, call: () -> Any?) {
    reply.reply(try {
        // A success is a one-element list, so a null result becomes [null], never an empty reply.
        listOf(call())
    } catch (e: Throwable) {
        // Catches Throwable, so Errors also become error replies instead of leaving the handler.
        errorReply(e)
    })
}

fun errorReply(e: Throwable): List<Any?> =
    listOf(e.javaClass.simpleName, e.toString(), "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
