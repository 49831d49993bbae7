package webview

import channels.BasicChannel
import plugin.BinaryMessenger
import unnamed.StandardMessageCodec

/** The Dart side's instance manager API. */
class InstanceManagerApi(private val messenger: BinaryMessenger) {
    /** Tells the Dart side the platform no longer holds the instance [id]. */
    fun removeStrongReference(id: Long) = BasicChannel(
        messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
        StandardMessageCodec(7), null, 23, false
    ).send(listOf(id), null)
}
