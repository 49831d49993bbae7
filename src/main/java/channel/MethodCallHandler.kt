/*
 * Receives each decoded method call and answers it through a MethodResult.
 */
package channel

fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}
