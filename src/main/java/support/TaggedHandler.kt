package support

import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodResult
import java.io.InputStream
import loader.Parser
import util.Util

/**
 * Kind 18: the navigation channel's default handler, which answers every call with a null
 * success. Kind 23: the parser of an xs:dateTime time on a response's first line.
 */
class TaggedHandler(kind: Int) : MethodCallHandler, Parser {
    /**
     * Kind 18 answers this way whatever the method or arguments.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) = result.success(null)

    /**
     * Only the first line is read; the rest of the response is ignored.
     */
    override fun parse(input: InputStream): Long = Util.parseXsDateTime(input.bufferedReader().readLine().orEmpty())
}
