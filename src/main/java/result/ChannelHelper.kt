/*
 * Wraps a value or an error in kotlin.Result and passes it to the reply.
 */
package result

object ChannelHelper {
    fun complete(value: Any?, result: Result) = result.reply(kotlin.Result.success(value))

    fun fail(error: Throwable, result: Result) = result.reply(kotlin.Result.failure(error))
}
