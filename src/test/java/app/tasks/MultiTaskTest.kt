/*
 * Robolectric tests that drive MultiTask through constructors that each build a different object:
 * storage ciphers and wrapped data keys, migration of legacy preferences, TTML cue layout, a
 * camera capture node, a camera session, a batching flow, output linking, a message registrar, and
 * two config builders. The tests share the Robolectric application, shared preferences opened by
 * name (so a second factory over the same name sees what the first saved), and the key store
 * provider added in init, which the cipher tests rely on. To check what storage wrote, saved reads
 * a Base64 entry, dataKey unwraps the stored data key through a key provider, and open decrypts
 * the IV-prefixed ciphertext with it.
 */
package app.tasks

import android.graphics.*
import android.hardware.camera2.CameraCharacteristics
import android.media.ImageReader
import android.os.Looper
import android.util.Base64
import android.util.Size
import android.view.Surface
import callbacks.BiometricCallback
import callbacks.CompletionCallback
import cameraconfig.CameraConfig.Option
import camerapipe.*
import capture.*
import ciphers.*
import com.google.common.util.concurrent.Futures
import com.google.crypto.tink.subtle.AesGcmJce
import core.*
import cues.*
import dualoutput.*
import executor.*
import graph.*
import holders.PairHolder
import io.flutter.embedding.engine.renderer.RendererBridge
import java.security.*
import javax.crypto.Cipher
import javax.crypto.spec.*
import keystore.AndroidKeyStoreProvider
import kotlinx.coroutines.*
import lazyinit.LazyValue
import options.TargetOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import pipeline.CaptureNodeState
import prefs.EncryptedPreferences
import processing.*
import registry.RegistryHandle
import securestorage.*
import surfaces.*
import threading.CameraThreads
import ttml.*
import unpackers.ConfigUnpacker
import webview.ProxyApiHost

@RunWith(RobolectricTestRunner::class)
class MultiTaskTest {
    /**
     * The Robolectric application; preferences opened through it keep their values for the rest of
     * the test, which the repeated factory("a") calls depend on.
     */
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Mode 0 is the private preferences mode.
     */
    private fun prefs(name: String) = ctx.getSharedPreferences(name, 0)
    /**
     * Each factory pairs the preferences file name with name-old; alg is the requested algorithm,
     * which mt1_errors sets to a name the constructor refuses.
     */
    private fun factory(name: String, opts: StorageOptions = StorageOptions(), alg: String = "AES_GCM_NoPadding") =
        MultiTask(PairHolder(prefs(name), prefs("$name-old")), alg, "AES_GCM_NoPadding", opts)

    // The device's key store, as the platform installs it at start.
    init {
        // JUnit makes a new instance for each test, so this runs before every test;
        // Security.addProvider returns -1 and changes nothing when a provider of that name is
        // already installed.
        Security.addProvider(AndroidKeyStoreProvider())
    }

    @Test
    fun mt1_cipherChoice() {
        // On fresh preferences the first factory reports both the cipher and the algorithm as
        // changed and picks a KeyStoreCipher as key provider.
        val first = factory("a")
        val aes = Cipher.getInstance("AES")
        assertTrue(first.isCipherChanged() && first.isAlgorithmChanged() && first.getKeyProvider(ctx) is KeyStoreCipher)
        // It also saves the requested algorithm name, which is what lets the next factory see no
        // change.
        assertEquals("AES_GCM_NoPadding", prefs("a").getString("FlutterSecureSAlgorithmStorage", null))
        // The second factory over "a" finds the saved name equal to the requested one, so both
        // flags are false.
        assertFalse(factory("a").run { isCipherChanged() || isAlgorithmChanged() })
        // With skipAlgorithmSave set, the test checks that "s" gets no algorithm key entry.
        factory("s", StorageOptions(skipAlgorithmSave = true))
        assertFalse(prefs("s").contains("FlutterSecureSAlgorithmKey"))

        // The saved pair (RSA keys, CBC) and the requested one (AES keys, GCM) each encrypt with the
        // data key that their key store key wrapped.
        for ((storage, keys, gcm) in listOf(Triple(first.createLegacyStorage(ctx, aes), first.getKeyProvider(ctx), false),
            Triple(first.createCipherStorage(ctx, aes), first.getCipherProvider(ctx), true))) {
            // Each storage returns the IV followed by the ciphertext, the layout open expects.
            val sealed = storage.encrypt("hi".toByteArray())
            assertTrue(storage is CipherStorageImpl)
            // The gcm flag chooses both which wrapped key entry dataKey reads and which mode open
            // decrypts with.
            assertEquals("hi", String(open(dataKey(keys, gcm), sealed, gcm)))
        }
    }

    /**
     * The entry must exist; Base64 flag 0 is the default alphabet.
     */
    private fun saved(file: String, key: String) = Base64.decode(prefs(file).getString(key, null), 0)

    /**
     * The entry name is "AESKey", then the block mode name, then the provider's alias; for GCM
     * with alias K it is AESKeyAES_GCM_NoPaddingK. The unwrapped key's encoded bytes are the raw
     * AES key.
     */
    private fun dataKey(keys: CipherProvider, gcm: Boolean) =
        keys.unwrap(saved("FlutterSecureKeyStorage", "AESKey" + (if (gcm) "AES_GCM_NoPadding" else "AES_CBC_PKCS7Padding") + keys.alias)).encoded

    // Decrypts what a storage cipher gives: the IV, then the ciphertext.
    private fun open(key: ByteArray, b: ByteArray, gcm: Boolean = true): ByteArray {
        // n is the IV length: 12 bytes for GCM and 16, one AES block, for CBC.
        val n = if (gcm) 12 else 16
        val c = Cipher.getInstance(if (gcm) "AES/GCM/NoPadding" else "AES/CBC/PKCS5Padding")
        // Mode 2 is Cipher.DECRYPT_MODE; GCM takes a 128-bit tag and reads its IV from the first n
        // bytes of b.
        c.init(2, SecretKeySpec(key, "AES"), if (gcm) GCMParameterSpec(128, b, 0, n) else IvParameterSpec(b, 0, n))
        // Everything after the IV is decrypted; for GCM the tag at the end is checked here.
        return c.doFinal(b, n, b.size - n)
    }

    @Test
    fun mt1_errors() {
        // The constructor refuses an algorithm name it does not support.
        assertThrows(IllegalArgumentException::class.java) { factory("e", alg = "DES") }
        // With no security provider, no block mode has an implementation.
        val task = factory("e")
        // The cipher is made before the providers are removed, because getInstance would find no
        // implementation afterwards.
        val aes = Cipher.getInstance("AES")
        val providers = Security.getProviders()
        // This removes every provider, including the key store one from init.
        providers.forEach { Security.removeProvider(it.name) }
        val e = try {
            assertThrows(Exception::class.java) { task.createCipher(ctx, task.getKeyProvider(ctx), aes, BlockMode.AES_CBC_PKCS7Padding) }
        } finally {
            // The provider list is global to the JVM, so finally puts it back even when the
            // assertion fails; insertProviderAt counts from 1, which keeps the original order.
            providers.forEachIndexed { i, p -> Security.insertProviderAt(p, i + 1) }
        }
        // The message names the block mode enum constant, not a JCA transformation string.
        assertEquals("No implementation available for algorithm: AES_CBC_PKCS7Padding", e.message)
    }

    /**
     * Counts success reports only; the migration tests expect failed runs to end here too.
     */
    private class Done(var calls: Int = 0) : CompletionCallback {
        override fun onSuccess(result: Any?) { calls++ }
        override fun onError(e: Exception) {}
    }

    @Test
    fun mt2_migration() {
        // The legacy values are Tink AES-GCM encrypted preferences; k=v is written before
        // migrating.
        val legacy = EncryptedPreferences(prefs("legacy"), AesGcmJce(ByteArray(16)))
        legacy.edit().putString("k", "v").commit()
        val m = factory("m")
        val storage = SecureStorage(ctx, legacy, m.createCipherStorage(ctx, Cipher.getInstance("AES")), m)
        val done = Done()
        // onSuccess runs the migration: each legacy value is re-encrypted into "target", the
        // storage switches to "target", and "legacy" is cleared.
        MultiTask(storage, legacy, prefs("target"), PairHolder(prefs("legacy"), prefs("keys")), done, 3).onSuccess(null)
        // The migrated value decrypts with the GCM data key, so it went through the storage's
        // createCipherStorage cipher.
        assertEquals("v", String(open(dataKey(m.getCipherProvider(ctx), true), saved("target", "k"))))
        assertSame(prefs("target"), storage.preferences)
        // A successful migration empties the legacy file.
        assertTrue(prefs("legacy").all.isEmpty())

        // A failed migration or start keeps the legacy preferences and still reports success.
        legacy.edit().putString("k", "v").commit()
        // A biometric cipher the prompt never unlocked fails.
        storage.storageCipher = BiometricCallback(ctx, Cipher.getInstance("AES/GCM/NoPadding"), StorageOptions())
        val failed = MultiTask(storage, legacy, prefs("t2"), PairHolder(null), done, 3)
        // The biometric cipher is not initialised, so the migration fails and the storage keeps
        // the legacy preferences.
        failed.onSuccess(null)
        assertSame(legacy, storage.preferences)
        // onError also ends in done.onSuccess, giving three success calls over the two tasks.
        failed.onError(Exception())
        assertEquals(3, done.calls)
        // Nothing reaches t2 when the migration fails.
        assertFalse(prefs("t2").contains("k"))
    }

    @Test
    fun mt2_biometricMigration() {
        // Mode 1 is Cipher.ENCRYPT_MODE; an initialised cipher is what the migration treats as
        // unlocked, and its key bytes open the sealed data key at 157.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply { init(1, SecretKeySpec(ByteArray(16), "AES")) }
        val f = factory("f", StorageOptions(biometric = true))
        val storage = SecureStorage(ctx, prefs("bio"), f.createLegacyStorage(ctx, cipher), f)
        val errors = ArrayList<Exception>()
        var ok = 0
        val cb = object : BiometricCallback(ctx, cipher, StorageOptions()) {
            override fun onSuccess(result: Any?) { ok++ }
            override fun onError(e: Exception) { errors.add(e) }
        }
        // The map holds the values to migrate, k=v and k2=w, into the "bio" preferences.
        val task = MultiTask(storage, cipher, hashMapOf("k" to "v", "k2" to "w"), prefs("bio"), cb, 4)
        task.onSuccess(null)
        // A single success call follows writing both values, and the storage now holds a
        // BiometricCallback cipher.
        assertEquals(1, ok)
        assertTrue(storage.storageCipher is BiometricCallback)
        // The unlocked cipher sealed the data key that encrypted every value.
        val data = open(ByteArray(16), saved("FlutterSecureKeyStorage", "AESKeyAES_GCM_NoPaddingBiometric"))
        // Concatenating the two decrypted values gives "vw", so both were encrypted with the same
        // data key.
        assertEquals("vw", String(open(data, saved("bio", "k")) + open(data, saved("bio", "k2"))))

        task.onError(Exception())
        // onError does not pass the given exception on; the callback gets one exception carrying
        // this message.
        assertEquals("Migration cancelled: Biometric authentication failed", errors.single().message)
    }

    @Test
    fun mt3_ttml() {
        // UNSET marks a node with no start or end time of its own.
        val u = TextLayout.UNSET
        // When img is given the node's region becomes "img" and the image id is kept; otherwise
        // the region is "".
        fun n(tag: String?, vararg kids: TextLayout, s: Long = u, e: Long = u, t: String? = null, style: String = "", img: String? = null) =
            TextLayout(tag, t, s, e, img?.let { "img" } ?: "", img, listOf(style), kids.toList())
        fun text(s: String) = n(null, t = s)
        // The paragraph runs from 0 to 500. The "hide" style maps to a SpanMarker, and the spans
        // styled with it add no characters: with whitespace trimmed, the text is "a\nb", split by
        // the br.
        val p1 = n("p", text(" a  "), n("span", text("x "), n("span", text("y"), style = "hide"), style = "hide"), n("br"), text(" b"), s = 0, e = 500)
        val body = n("body", p1, n("p", text("c"), s = 500, e = 900), n("div", s = 0, e = 500, img = "i1"))
        val png = java.io.ByteArrayOutputStream()
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, png)
        // The same region serves the default region "" and "img"; its 0.8 line comes back as the
        // text caption's line.
        val region = TtmlRegion(0.1f, 0.8f, 0, 0, 0.5f, 0.2f, 1, 0.05f, Int.MIN_VALUE)
        val cues = MultiTask(body, hashMapOf("hide" to { SpanMarker() }), hashMapOf("" to region, "img" to region),
            hashMapOf("i1" to Base64.encodeToString(png.toByteArray(), 0)))
        // The distinct times 0, 500 and 900 give three timestamps, and index 1 holds 500.
        assertTrue(cues.getSize() == 3 && cues.getTimestamp(1) == 500L)
        // findIndex returns the index of the first timestamp not before the time, or -1 past the
        // last: 500 gives 1, 600 gives 2 (900), and 1000 gives -1.
        assertEquals(listOf(1, 2, -1), listOf(500L, 600L, 1000L).map { cues.findIndex(it) })
        // At 100 the image cue comes first and the text cue second; the image is the decoded PNG,
        // sized 0.5 from the region width.
        val (image, text) = cues.buildOverlays(100).map { it as Caption }
        assertTrue(image.bitmap != null && image.size == 0.5f && text.line == 0.8f && "a\nb" == text.text.toString())
        // At 600 only the second paragraph, 500 to 900, is active.
        assertEquals("c", (cues.buildOverlays(600).single() as Caption).text.toString())
    }

    /**
     * Every settings object has a capture unpacker that sets "template" to 2; extra options are
     * added after it.
     */
    private fun settings(vararg options: Pair<Option, Any?>, format: Int = 256) = ImageCaptureSettings(
        mapOf(UseCaseOptions.CAPTURE_UNPACKER to ConfigUnpacker { _, b -> b.options["template"] = 2 }, *options), format)

    private val chars = ShadowCameraCharacteristics.newCameraCharacteristics()

    @Test
    fun mt4_captureNode() {
        val task = MultiTask(settings(), Size(640, 480), chars, false)
        val input = task.owner as CaptureState
        // The image reader is reached through the node state's wrapper and its PairHolder source.
        val reader = ((task.third as CaptureNodeState).inputReader as ReaderWrapper).source as PairHolder
        assertEquals(listOf(256), input.outputFormats)
        // The capture input writes to the image reader's surface.
        assertSame((reader.first as ImageReader).surface, input.surface.surface)
        // The unpacker's option ends up in secondary.
        assertEquals(mapOf("template" to 2), task.secondary)
        // With default settings there is a save stage and no YUV stage.
        assertTrue((task.extra as ProcessingStages).run { saveStage != null && yuvStage == null })
        // A fifth frame closes the oldest image, as the reader lends only four.
        val surface = (reader.first as ImageReader).surface
        // Each pass posts one frame and idles the main looper so the reader's listener runs.
        repeat(5) { surface.unlockCanvasAndPost(surface.lockCanvas(null)); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(4, (task.third as CaptureNodeState).images.size)
        // Releasing completes the input surface's termination future and closes the reader, so
        // acquiring afterwards throws.
        task.releaseSurfaces()
        assertTrue(input.surface.terminationFuture.isDone)
        assertThrows(IllegalStateException::class.java) { (reader.first as ImageReader).acquireNextImage() }

        // With capture mode 1 and format 35 the input gets two output formats and a secondary
        // surface, and a YUV stage is added.
        val two = MultiTask(settings(FormatOptions.CAPTURE_MODE to 1, format = 35), Size(64, 48), chars, false)
        val in2 = two.owner as CaptureState
        assertTrue(in2.outputFormats == listOf(32, 256) && in2.secondarySurface != null && (two.extra as ProcessingStages).yuvStage != null)
        // Passing true adds a wrapped reader to the node state.
        assertNotNull((MultiTask(settings(), Size(64, 48), chars, true).third as CaptureNodeState).wrappedReader)
    }

    @Test
    fun mt4_errors() {
        val e = assertThrows(IllegalStateException::class.java) {
            // Without a capture unpacker construction fails, and the message names the target.
            MultiTask(ImageCaptureSettings(mapOf(TargetOptions.TARGET_NAME to "Still")), Size(1, 1), chars, false)
        }
        assertEquals("Implementation is missing option unpacker for Still", e.message)
        assertThrows(ClassCastException::class.java) {
            // A reader provider of the wrong type fails with a ClassCastException.
            MultiTask(settings(ImageCaptureSettings.READER_PROVIDER to Any()), Size(1, 1), chars, false)
        }
    }

    @Test
    fun mt5_session() {
        shadowOf(chars).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, 2)
        val graph = StreamGraphInfo()
        // Each call builds a new MultiTask, so it reads the hardware level the test set last; the
        // template 3 comes from GraphConfig.
        fun session() = MultiTask(CameraThreads(), GraphConfig("0", 3), graph, Quirks { chars }, StrictModeConfig())
            .createSession(object : Session {}, mapOf(1 to 2), mapOf<Any, Any>())
        val s = session()
        // The workaround is on for hardware level 2 and, after the change below, off for level 1.
        assertTrue(s.workaround && s.template == 3 && s.streamGraph === graph)
        shadowOf(chars).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, 1)
        assertFalse(session().workaround)
    }

    @Test
    fun mt6_batching() = runBlocking {
        val released = ArrayList<Any?>()
        // Items the flow gives back without processing are collected in released.
        val source = object : UnprocessedItemReleaser { override fun invoke(p: List<Any?>) = released.addAll(p) }
        val batches = ArrayList<List<Any?>>()
        // Takes pairs; a lone item waits for a partner.
        val pairs = BatchProcessor { b -> while (b.size >= 2) batches.add(listOf(b.removeAt(0), b.removeAt(0))) }
        val task = MultiTask(source, pairs)
        val items = List(3) { object : FlowItem {} }
        // Offering an item returns true while the flow is open.
        assertTrue(items.all { task.hasItem(it) })
        val job = launch { MultiTask.collectFlow(task) }
        // One yield lets the collector run: it takes all three items, forms one pair and keeps the
        // third.
        yield()
        assertEquals(listOf(items.subList(0, 2)), batches)
        // Cancelling hands the leftover item back and closes the queue, so later offers return
        // false.
        job.cancelAndJoin()
        assertEquals(listOf(items[2]), released)
        assertFalse(task.hasItem(items[0]))

        // A failing processor closes the flow and releases the queue.
        val failing = MultiTask(source, BatchProcessor { throw IllegalStateException("x") })
        failing.hasItem(items[0])
        // The processor's exception propagates out of collectFlow, and the queued item is released
        // after the earlier one.
        assertThrows(IllegalStateException::class.java) { runBlocking { MultiTask.collectFlow(failing) } }
        assertEquals(listOf(items[2], items[0]), released)
    }

    @Test
    fun mt7_linkOutputs() {
        val got = ArrayList<Any?>()
        val (a, b) = List(2) { object : OutputPort {} }
        val task = MultiTask(a, b, OutputSurfaceReceiver { got.add(it) })
        val surface = Surface(SurfaceTexture(0))
        // Each edge hands over the same surface through an already completed future; t is the
        // edge's flag.
        fun edge(t: Boolean) = OutputEdge(OutputEdge.StreamSpec(Size(8, 6)), t) { Futures.immediateFuture(surface) }
        // The key's first output has an 8x6 crop, rotation 90, mirroring on and format 34; the
        // second is empty.
        val key = OutputKey(OutputKey.Output(Rect(0, 0, 8, 6), 90, true, 34), OutputKey.Output(Rect(), 0, false, 1))
        val entry = mapOf(key to edge(false)).entries.first()
        // Linking passes one EdgeFunction to the receiver: the surface, the first output's format
        // and rotation, camera a as primary, and no camera on the secondary side.
        task.linkOutputs(a, b, edge(true), edge(false), entry)
        val f = got.single() as EdgeFunction
        assertTrue(f.surface === surface && f.format == 34 && f.primary.camera === a && f.secondary.camera == null && f.primary.rotationDegrees == 90)
        // A consumer accepts only one link, so repeating the call throws.
        val e = assertThrows(IllegalStateException::class.java) { task.linkOutputs(a, b, edge(true), edge(false), entry) }
        assertEquals("Consumer can only be linked once.", e.message)
    }

    @Test
    fun mt8_registrar() {
        val engine = DartExecutor()
        val dart = DartSide(engine)
        val task = MultiTask(engine, ctx, object : ProxyApiHost {})
        val codec = task.getMessageHandler()
        // The message handler is created once and the same instance is returned afterwards.
        assertSame(codec, task.getMessageHandler())
        // The instance map is lazily created.
        val instances = (task.secondary as LazyValue).value as MutableMap<Long, Any?>
        val cookies = Any()
        instances[7L] = cookies
        // An object in the instance map survives an encode and decode as the same object, with
        // plain values unchanged.
        assertEquals(listOf(cookies, "x"), codec.decodeMessage(codec.encodeMessage(listOf(cookies, "x"))))
        instances.remove(7L)
        // Removing an instance sends a removeStrongReference message to the Dart side.
        assertTrue(dart.received.single().first.endsWith("removeStrongReference"))

        var ran = false
        // The block is posted to the main looper and runs only when the looper idles.
        task.runOnMainThread { ran = true }
        assertFalse(ran)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
        // logError logs under this tag as exception class, message, then stack trace.
        MultiTask.logError(IllegalStateException("boom"))
        val log = ShadowLog.getLogsForTag("WebChromeClientImpl").single()
        assertTrue(log.msg.startsWith("IllegalStateException, Message: boom, Stacktrace: "))
    }

    @Test
    fun mt9_binding() {
        val r = object : RegistryHandle {}
        val t = MultiTask(ctx, DartExecutor(), r, r, RendererBridge())
        // These arguments give a binding of type 10 that keeps the context, registry and renderer
        // bridge.
        assertTrue(t.type == 10 && t.primary === ctx && t.third === r && t.owner is RendererBridge)
    }

    @Test
    fun mt10_builders() {
        // MultiTask(0) is the output config builder; its error lists every unset property in a
        // fixed order.
        val t = MultiTask(0)
        assertEquals("Missing required properties: surface sharedSurfaces mirrorMode surfaceGroupId dynamicRange",
            assertThrows(IllegalStateException::class.java) { t.buildOutputConfig() }.message)
        t.primary = object : ManagedSurface() {}; t.secondary = listOf<Any>(); t.third = 1; t.extra = 2
        t.owner = DynamicRangeSpec(1, 8)
        // extra becomes the surface group id.
        assertEquals(2, t.buildOutputConfig().surfaceGroupId)

        val a = MultiTask(1)
        // MultiTask(1) is the audio config builder; with nothing set, building throws a
        // NullPointerException before any range check.
        assertThrows(NullPointerException::class.java) { a.buildAudioConfig() }
        a.primary = 1; a.secondary = 44100; a.third = 48000; a.extra = 2; a.owner = 2
        // third becomes the encode sample rate.
        assertEquals(48000, a.buildAudioConfig().encodeSampleRate)
        a.primary = -1; a.third = 0; a.extra = -2
        // Values of zero or below are rejected, and the message lists each failing setting by
        // name.
        assertEquals("Required settings missing or non-positive: audioSource encodeSampleRate channelCount",
            assertThrows(IllegalArgumentException::class.java) { a.buildAudioConfig() }.message)
    }
}
