import aead.AeadPrimitive
import aeadkeys.GcmKey
import aeadkeys.IvTagParams
import aeadkeys.SecretBytes
import android.content.Context
import app.camera.support.CameraUtils
import app.camera.task.TaskDispatcher
import app.tasks.MultiTask
import binary.ByteSequence
import camerax.PigeonProxy
import executor.DartExecutor
import executor.DartSide
import holders.PairHolder
import java.nio.ByteBuffer
import keys.OutputPrefixes
import listeners.ListenerHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import securestorage.StorageOptions
import unnamed.StandardMessageCodec
import videoplayer.bridge.MultiplexAdapter

/** Plays the host: an engine's Dart side talks to the channels, then a few library calls. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val codec = StandardMessageCodec(1)
        val executor = DartExecutor()
        val dart = DartSide(executor)

        // The orientation channels, asked from the Dart side.
        CameraUtils.setUpDeviceOrientationManager(executor, PigeonProxy(app) { codec })
        val manager = "dev.flutter.pigeon.camera_android_camerax.DeviceOrientationManager."
        // Every call sends the instance identifier first; the constructor stores a new manager
        // under 1.
        dart.call(manager + "pigeon_defaultConstructor", codec.encodeMessage(listOf(1L)))
        val reply = dart.call(manager + "getUiOrientation", codec.encodeMessage(listOf(1L)))
        println("UI orientation reply: " + codec.decodeMessage(reply))

        // The video event channel: the Dart side listens, then the player pushes one event.
        val events = MultiplexAdapter.registerVideoEvents(executor, "1").target as ListenerHolder
        // A method call is the encoded method name, then the encoded arguments (none: a null byte).
        val name = codec.encodeMessage("listen")!!
        // One byte more than the encoded name holds the null arguments; flip makes the buffer
        // readable from 0.
        val listen = ByteBuffer.allocate(name.remaining() + 1).put(name).put(0).flip()
        dart.call("dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents.1", listen)
        events.success(mapOf("event" to "initialized", "duration" to 1000L))
        // An event arrives as a success envelope: a 0 byte, then the encoded event.
        val sent = dart.received.last().second!!
        // position(1) skips the 0 success byte, so the slice holds only the encoded event.
        println("Dart side received: " + codec.decodeMessage(sent.position(1).slice()))

        println("formatBytes(1536) = " + CameraUtils.formatBytes(1536))

        // A 16-byte AES key of bytes 0 to 15, with a 12-byte IV and a 16-byte tag.
        val key = GcmKey(IvTagParams(12, 16), SecretBytes(ByteSequence(ByteArray(16) { it.toByte() })), OutputPrefixes.EMPTY)
        val aead = TaskDispatcher(0).createPrimitive(key) as AeadPrimitive
        // The associated data is empty, and decrypt must be given the same empty array.
        val sealed = aead.encrypt("hello camera".toByteArray(), ByteArray(0))
        println("AES-GCM: ${sealed.size} bytes sealed, opened again: " + String(aead.decrypt(sealed, ByteArray(0))))

        val prefs = app.getSharedPreferences("example", Context.MODE_PRIVATE)
        val old = app.getSharedPreferences("example-old", Context.MODE_PRIVATE)
        val choice = MultiTask(PairHolder(prefs, old), "AES_GCM_NoPadding", "AES_GCM_NoPadding", StorageOptions())
        println("Cipher choice: cipher changed " + choice.isCipherChanged() + ", algorithm changed " + choice.isAlgorithmChanged())
    }
}
