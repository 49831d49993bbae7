package handler

import android.media.MediaCodec
import encoder.Session
import futures.FutureResultCallback
import videoplayer.bridge.MultiplexAdapter

/**
 * A multi-role helper over [value], its role chosen by [kind]: 18 only holds the value; 6 is the
 * future callback of an encoder buffer for the adapter in [value]; 23 is the initializer of the
 * web-view registrar's lazy value, built from the InstanceManagerApi in [value].
 */
class CodecHelper(@JvmField val value: Any?, private val kind: Int) : FutureResultCallback, () -> Any? {
    // Role 23: the registrar's instances by identifier; removing one tells the Dart side.
    override fun invoke(): Any? = object : HashMap<Long, Any?>() {
        override fun remove(key: Long): Any? =
            super.remove(key).also { (value as webview.InstanceManagerApi).removeStrongReference(key) }
    }

    // Role 6: the end-of-stream buffer's termination needs nothing; its failure is reported to the
    // adapter's encoder session, as a codec error (1) or an unknown one (0).
    override fun onSuccess(result: Any?) {}

    override fun onError(t: Throwable) {
        if (kind != 6) return
        val session = (value as MultiplexAdapter).target as Session
        session.reportError(if (t is MediaCodec.CodecException) 1 else 0, t.message, t)
    }
}
