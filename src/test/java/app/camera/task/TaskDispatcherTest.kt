/*
 * Robolectric tests of TaskDispatcher, whose behaviour depends on the type number it is built
 * with. The AEAD tests build keys by hand, round-trip data through the created primitive and check
 * the hex output prefix. For two key kinds they also decrypt the bytes after the prefix with a
 * bare AesGcmJce, which shows the payload is plain AES-GCM. dispatch collects the reply and casts
 * it to a list: on success it holds the result, on failure the code, message and details.
 */
package app.camera.task

import aead.AeadPrimitive
import aeadkeys.CtrHmacKey
import aeadkeys.CtrHmacParams
import aeadkeys.EaxKey
import aeadkeys.GcmKey
import aeadkeys.HashType
import aeadkeys.IvTagParams
import aeadkeys.SecretBytes
import android.hardware.camera2.CaptureRequest
import binary.ByteSequence
import bridge.BridgeError
import bridge.LiveValue
import bridge.LiveValueType
import camera.CameraHandle
import camera.FocusPoint
import camera.FrameImage
import camera.FramePlane
import camera.PointFactory
import cameraconfig.CameraConfig
import capture.RequestOptions
import com.google.crypto.tink.proto.AesGcmKey
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.subtle.AesGcmJce
import config.CameraDetails
import fallback.DefaultReader
import holder.ValueHolder
import java.io.IOException
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import keys.Key
import keys.KeySerialization
import keys.LegacyKey
import keys.OutputPrefixes
import keys.PrefixType
import media.Track
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import readers.ChunkReader
import readers.FrameReader
import readers.PacketReader
import readers.StreamReader
import readers.TransportReader
import resolution.SizeSelector
import shared.TrackArray
import tracks.TrackSet
import util.FipsSupport
import values.Empty
import values.Request

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    private val plain = byteArrayOf(1, 2, 3)
    private val ad = byteArrayOf(9)
    /**
     * This id appears as 01020304 after the prefix byte in every prefixed output.
     */
    private val id = 0x01020304
    /**
     * The 16-byte AES key 0..15 is shared by every key built here.
     */
    private val aesKey = ByteArray(16) { it.toByte() }
    private val secret = SecretBytes(ByteSequence(aesKey))

    /**
     * Serializes the key bytes as an AesGcmKey proto under its type URL, with the given prefix
     * type and id.
     */
    private fun legacy(type: PrefixType, id: Int?) = LegacyKey(KeySerialization(
        "type.googleapis.com/google.crypto.tink.AesGcmKey",
        AesGcmKey.newBuilder().setKeyValue(ByteString.copyFrom(aesKey)).build().toByteArray(), type, id))

    private fun create(type: Int, key: Key) = TaskDispatcher(type).createPrimitive(key) as AeadPrimitive

    // Encrypts, checks the prefix and decrypts again; returns the ciphertext after the prefix.
    private fun roundTrip(aead: AeadPrimitive, prefix: String): ByteArray {
        val out = aead.encrypt(plain, ad)
        // The prefix is written in hex, two characters per byte, so its byte length is half the
        // string length.
        assertEquals(prefix, out.take(prefix.length / 2).joinToString("") { "%02x".format(it) })
        assertArrayEquals(plain, aead.decrypt(out, ad))
        return out.copyOfRange(prefix.length / 2, out.size)
    }

    private fun fails(message: String, type: Int, key: Key) =
        assertEquals(message, assertThrows(GeneralSecurityException::class.java) { create(type, key) }.message)

    /**
     * The lambda keeps the value sent; if nothing is replied, the cast of null throws.
     */
    private fun dispatch(type: Int, vararg args: Any?): List<*> {
        var reply: Any? = null
        TaskDispatcher(type).dispatchResult(args.toList()) { reply = it }
        return reply as List<*>
    }

    @Test
    fun emptyValueIsShared() = assertSame(Empty.INSTANCE, TaskDispatcher(0).emptyValue(Request()))

    @Test
    fun acceptRethrowsIoErrorsOnly() {
        val error = IOException("disk")
        // An IOException is rethrown as the same object; any other throwable fails with
        // ClassCastException.
        assertSame(error, assertThrows(IOException::class.java) { TaskDispatcher(0).accept(error) })
        assertThrows(ClassCastException::class.java) { TaskDispatcher(0).accept(IllegalStateException()) }
    }

    @Test
    fun applyMapsTracksAndHolders() {
        // Type 8 lists the track values in array order, type 22 gives null, and type 3 wraps the
        // holder's null in a one-element list.
        val tracks = TrackSet { TrackArray(arrayOf(Track(2), Track(1))) }
        assertEquals(listOf(2, 1), TaskDispatcher(8).apply(tracks))
        assertNull(TaskDispatcher(22).apply(tracks))
        assertEquals(listOf(null), TaskDispatcher(3).apply(ValueHolder(null)))
    }

    @Test
    fun createReadersGivesFreshReaderPerType() {
        val readers = listOf(StreamReader::class.java, FrameReader::class.java, PacketReader::class.java,
            ChunkReader::class.java, TransportReader::class.java, DefaultReader::class.java)
        // Types 2 to 7 map in order to the six reader classes, and each call returns a new reader.
        readers.forEachIndexed { i, reader ->
            val dispatcher = TaskDispatcher(i + 2)
            val created = dispatcher.createReaders()
            assertEquals(reader, created.single().javaClass)
            assertNotSame(created[0], dispatcher.createReaders()[0])
        }
    }

    @Test
    fun createPrimitiveBuildsPrefixedAeads() {
        // With type 26, TINK prefixes 01 plus the id, LEGACY and CRUNCHY prefix 00 plus the id,
        // and RAW adds nothing.
        val raw = roundTrip(create(26, legacy(PrefixType.TINK, id)), "0101020304")
        assertArrayEquals(plain, AesGcmJce(aesKey).decrypt(raw, ad))
        roundTrip(create(26, legacy(PrefixType.LEGACY, id)), "0001020304")
        roundTrip(create(26, legacy(PrefixType.CRUNCHY, id)), "0001020304")
        roundTrip(create(26, legacy(PrefixType.RAW, null)), "")
        val hmacKey = SecretBytes(ByteSequence(ByteArray(32) { 7 }))
        val ctrHmac = CtrHmacKey(CtrHmacParams(16, HashType.SHA256, 16), secret, hmacKey, OutputPrefixes.tinkPrefix(id))
        // The 35 bytes after the prefix are the 3 plaintext bytes plus 16 each for the IV and the
        // tag.
        assertEquals(16 + 3 + 16, roundTrip(create(27, ctrHmac), "0101020304").size)
        roundTrip(create(28, EaxKey(IvTagParams(16, 16), secret, OutputPrefixes.legacyPrefix(id))), "0001020304")
        // With type 0 and an empty prefix, the output is decryptable by plain AesGcmJce as it is.
        val gcm = roundTrip(create(0, GcmKey(IvTagParams(12, 16), secret, OutputPrefixes.EMPTY)), "")
        assertArrayEquals(plain, AesGcmJce(aesKey).decrypt(gcm, ad))
    }

    @Test
    fun createPrimitiveRejectsBadKeys() {
        // A RAW key with an id and a TINK key without one are both refused.
        assertThrows(GeneralSecurityException::class.java) { create(26, legacy(PrefixType.RAW, id)) }
        assertThrows(GeneralSecurityException::class.java) { create(26, legacy(PrefixType.TINK, null)) }
        fails("unknown output prefix type UNKNOWN", 26, legacy(PrefixType.UNKNOWN, id))
        val eax = EaxKey(IvTagParams(16, 16), secret, OutputPrefixes.EMPTY)
        // fipsOnly is a shared static flag, so it is reset in finally to keep later tests out of
        // FIPS-only mode.
        FipsSupport.fipsOnly = true
        try {
            fails("Can not use AES-EAX in FIPS-mode.", 28, eax)
        } finally {
            FipsSupport.fipsOnly = false
        }
        fails("AesEaxJce only supports 16 byte tag size, not 12", 28, EaxKey(IvTagParams(16, 12), secret, OutputPrefixes.EMPTY))
        // GCM checks the IV size before the tag size: a 16-byte IV fails first, and then a 12-byte
        // tag fails.
        fails("Expected IV Size 12, got 16", 0, GcmKey(IvTagParams(16, 12), secret, OutputPrefixes.EMPTY))
        fails("Expected tag Size 16, got 12", 0, GcmKey(IvTagParams(12, 12), secret, OutputPrefixes.EMPTY))
    }

    @Test
    fun dispatchResultRepliesWithEachResult() {
        val details = object : CameraDetails {
            override fun cameraState() = "open"
            override fun zoomState() = 2.0
        }
        // Type 10 replies with the handle's camera info.
        assertEquals(listOf(details), dispatch(10, object : CameraHandle {
            override fun cameraInfo() = details
        }))
        // Types 11 and 12 wrap the camera state and the zoom state in a LiveValue of the matching
        // type.
        assertEquals("open" to LiveValueType.CAMERA_STATE, (dispatch(11, details)[0] as LiveValue).let { it.value to it.type })
        assertEquals(2.0 to LiveValueType.ZOOM_STATE, (dispatch(12, details)[0] as LiveValue).let { it.value to it.type })
        val option = CameraConfig.Option("camera2.captureRequest.option.android.control.aeMode")
        val config = object : CameraConfig {
            override fun listOptions() = listOf(option)
            override fun getOptionPriority(option: CameraConfig.Option) = 0
            override fun retrieveOption(option: CameraConfig.Option) = 1
        }
        // Type 13 reads a capture-request option from the config: aeMode is present and gives 1,
        // afMode is absent and gives null.
        assertEquals(listOf(1), dispatch(13, RequestOptions(config), CaptureRequest.CONTROL_AE_MODE))
        assertEquals(listOf(null), dispatch(13, RequestOptions(config), CaptureRequest.CONTROL_AF_MODE))
        fun plane(vararg bytes: Int, row: Int = 1) = FramePlane(ByteBuffer.wrap(ByteArray(bytes.size) { bytes[it].toByte() }), row, 1)
        val planes = arrayOf(plane(1, 2, 3, 4, row = 2), plane(5), plane(6))
        var closed = false
        val image = object : FrameImage {
            override fun planes() = planes
            override fun close() { closed = true }
        }
        // Type 14 replies with the planes; type 15 closes the image and replies null.
        assertEquals(listOf(planes.asList()), dispatch(14, image))
        assertEquals(listOf(null), dispatch(15, image))
        assertTrue(closed)
        // With 2 and 2, the result is the first plane's 4 bytes followed by 6 and then 5, so the
        // third plane's byte comes before the second's.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 6, 5), dispatch(16, 2L, 2L, planes.asList())[0] as ByteArray)
        val point = object : FocusPoint { override val size = 0.15f }
        // The Float size 0.15f reaches the reply widened to Double, hence 0.15000000596046448.
        assertEquals(listOf(0.15000000596046448), dispatch(17, point))
        val calls = mutableListOf<List<Float>>()
        val factory = PointFactory { x, y, size -> calls += listOf(x, y, size); point }
        assertEquals(listOf(point), dispatch(18, factory, 0.5, 0.25))
        assertEquals(listOf(point), dispatch(19, factory, 0.5, 0.25, 0.3))
        // Type 18 passes the point's own size 0.15 to the factory and type 19 the given 0.3; the
        // Double coordinates arrive as floats.
        assertEquals(listOf(listOf(0.5f, 0.25f, 0.15f), listOf(0.5f, 0.25f, 0.3f)), calls)
        assertEquals(listOf("ratio"), dispatch(20, SizeSelector("ratio")))
    }

    @Test
    fun dispatchResultRepliesWithErrors() {
        fun failing(error: Throwable) = object : CameraHandle {
            override fun cameraInfo() = throw error
        }
        // A BridgeError replies with its code, message and details as given.
        assertEquals(listOf("closed", "camera closed", 3), dispatch(10, failing(BridgeError("closed", "camera closed", 3))))
        val reply = dispatch(10, failing(IllegalStateException("boom")))
        // Any other throwable replies with its simple class name, its toString, and text starting
        // with "Cause: null" followed by the stack trace.
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: boom"), reply.take(2))
        assertTrue((reply[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: boom\n\tat "))
    }
}
