package handler

import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodResult
import videoplayer.bridge.MultiplexAdapter

/**
 * Kind 10: the spellcheck channel's handler. Calls go to the handler the adapter holds in its
 * target; until one is set, they are not handled.
 */
class CallHandler(private val adapter: MultiplexAdapter, kind: Int) : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val handler = adapter.target as MethodCallHandler?
        if (handler == null) result.notImplemented() else handler.onMethodCall(call, result)
    }
}
