/*
 * Robolectric tests of the CameraUtils helpers, run against shadowed Android services. The channel
 * tests encode an argument list with the current codec, send it through dart over ex, and decode
 * the reply as a list. cu4 switches the codec to the registrar's, so instances can be passed as
 * arguments. The other tests call the helpers directly with byte buffers, parcels, camera
 * characteristics built through ShadowCameraCharacteristics, and shadowed build, permission and
 * display state.
 */
package app.camera.support

import android.Manifest.permission.CAMERA
import android.app.AppOpsManager.*
import android.app.PendingIntent
import android.hardware.camera2.CameraCharacteristics as CC
import android.hardware.camera2.params.DynamicRangeProfiles as Profiles
import android.os.*
import android.window.BackEvent
import app.camera.support.CameraUtils as U
import app.tasks.*
import buffers.ResultBuffer
import camerax.*
import com.google.android.gms.common.api.Status
import coroutines.*
import dispatch.*
import dynamicrange.DynamicRange as DR
import executor.*
import intrinsics.InstanceKey as Key
import java.nio.ByteBuffer
import lookup.LookupGroup
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import status.*
import suspension.CoroutineState.COROUTINE_SUSPENDED as SUSPENDED
import suspension.IntermediateSuspend

@RunWith(RobolectricTestRunner::class)
class CameraUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a var because cu4 replaces it with the registrar's codec; call and result always use
     * the current one.
     */
    private var codec: plugin.MessageCodec = unnamed.StandardMessageCodec(1)
    private val ex = DartExecutor()
    private val dart = DartSide(ex)

    /**
     * A null reply gives null, which cu2cu3 relies on to detect cleared channels.
     */
    private fun call(channel: String, vararg args: Any?) =
        codec.decodeMessage(dart.call(channel, codec.encodeMessage(args.toList()))) as List<*>?
    private fun result(channel: String, vararg args: Any?) = call(channel, *args)!!.single()
    private inline fun <reified T : Throwable> fails(crossinline f: () -> Unit) = assertThrows(T::class.java) { f() }
    private fun a(vararg b: Byte) = b
    private fun wrap(vararg b: Byte) = ByteBuffer.wrap(b)
    private fun scope(c: CoroutineContext = EmptyContexts.EMPTY) = ContinuationScope(c)

    /**
     * Status 0 must complete with the pending intent, status 6 carrying pi with
     * ResolvableStatusException, and status 8 without one with plain StatusException.
     */
    @Test fun cu1Status() {
        val pi = PendingIntent.getActivity(app, 0, android.content.Intent(), PendingIntent.FLAG_IMMUTABLE)
        fun complete(s: Status) = callbacks.StatusCallback().also { U.completeWithStatus(s, pi, it) }
        assertSame(pi, complete(Status(0, null)).result)
        assertTrue(complete(Status(6, pi)).exception is ResolvableStatusException)
        assertEquals(StatusException::class.java, complete(Status(8, null)).exception!!.javaClass)
    }

    /**
     * Sets up both channel groups on ex with one proxy, creates instance 1 as orientation manager
     * and instance 2 as recorder, and then checks that a null proxy unregisters them.
     */
    @Test fun cu2cu3CameraChannels() {
        val proxy = PigeonProxy(app) { codec }
        U.setUpDeviceOrientationManager(ex, proxy)
        U.setUpRecorder(ex, proxy)
        val dom = "dev.flutter.pigeon.camera_android_camerax.DeviceOrientationManager."
        val rec = "dev.flutter.pigeon.camera_android_camerax.Recorder."
        result(dom + "pigeon_defaultConstructor", 1L)
        result(dom + "startListeningForDeviceOrientationChange", 1L)
        assertTrue((proxy.instances[1L] as DeviceOrientationManager).listening)
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(2)
        // A display rotation of 2 reads back as 2L, and getUiOrientation maps it to PORTRAIT_DOWN.
        assertEquals(2L, result(dom + "getDefaultDisplayRotation", 1L))
        assertEquals("PORTRAIT_DOWN", result(dom + "getUiOrientation", 1L))
        result(rec + "pigeon_defaultConstructor", 2L, 1L, 5L, "HD")
        assertEquals("HD", result(rec + "getQualitySelector", 2L))
        // prepareRecording replies with the new instance's id, which is then looked up in
        // proxy.instances.
        assertEquals("/v", (proxy.instances[result(rec + "prepareRecording", 2L, "/v")] as PendingRecording).path)
        // An unknown id gets an error reply. A null proxy clears the channels.
        assertEquals("NullPointerException", call(rec + "getAspectRatio", 9L)!![0])
        U.setUpRecorder(ex, null)
        U.setUpDeviceOrientationManager(ex, null)
        // With both channels cleared, each call returns null; ?: moves on to the second call, so
        // the result is null only if both are.
        assertNull(call(rec + "getAspectRatio", 2L) ?: call(dom + "getUiOrientation", 1L))
    }

    /**
     * The codec is switched after setup so the CookieManager object itself can be sent as the
     * instance argument.
     */
    @Test fun cu4CookieChannels() {
        val registrar = MultiTask(ex, app, object : webview.ProxyApiHost {})
        U.setUpCookieManager(ex, webview.CookieManagerApi(registrar))
        codec = registrar.getMessageHandler()
        val cm = "dev.flutter.pigeon.webview_flutter_android.CookieManager."
        // Id 1 is registered before cookies is passed to the later calls.
        result(cm + "instance", 1L)
        val cookies = android.webkit.CookieManager.getInstance()
        result(cm + "setCookie", cookies, "http://a", "k=v")
        assertEquals("k=v", result(cm + "getCookies", cookies, "http://a"))
        // removeAllCookies replies only after the removal, here true because k=v was set.
        assertEquals(true, result(cm + "removeAllCookies", cookies))
    }

    /**
     * The block runs at once with s as receiver. Its return value s comes back directly, a thrown
     * IOException propagates, and SUSPENDED is passed through.
     */
    @Test fun cu5Coroutines() {
        val s = scope()
        fun start(c: ContinuationScope = scope(), b: functions.SuspendFunction) = U.startUndispatchedOrReturn(c, s, b)
        assertSame(s, start { r, _ -> r })
        fails<java.io.IOException> { start { _, _ -> throw java.io.IOException() } }
        // A suspended block completes the coroutine when it is resumed.
        var k: ContinuationBase? = null
        val c = scope()
        // The block stores its continuation; resuming it with 7 must leave 7 as c's state.
        assertSame(SUSPENDED, start(c) { _, cont -> k = cont; SUSPENDED })
        k!!.resumeWith(7)
        assertEquals(7, c.state)
        // With a child counted on the scope, even a plain result of 5 is reported as SUSPENDED.
        assertSame(SUSPENDED, start(scope().apply { children = 1 }) { _, _ -> 5 })
        val dispatcher = object : async.ContinuationInterceptor { override fun dispatch(block: Runnable) {} }
        // With an interceptor in the context, invokeWithContinuation must hand back an
        // IntermediateSuspend.
        assertTrue(U.invokeWithContinuation({ _, c -> c }, null, scope(dispatcher)) is IntermediateSuspend)
        val step = IntermediateSuspend(s, dispatcher)
        val once = U.interceptedContinuation(step)
        // interceptedContinuation wraps the continuation once and returns the same wrapper on the
        // second call.
        assertTrue(once is DispatchedContinuation && once === U.interceptedContinuation(step))
    }

    @Test fun cu6cu7Bytes() {
        val chunks = listOf(ByteBuffer.allocate(10), ByteBuffer.allocate(6))
        val box = U.buildContainerBox("moov", chunks)
        // The size is 24, an 8-byte header plus the 10 and 6 payload bytes. The first chunk is
        // left with 0 remaining, so it was consumed.
        assertEquals(listOf(24, 24, 0x6d6f6f76, 0), listOf(box.remaining(), box.int, box.int, chunks[0].remaining()))
        // A 4-byte payload gives a size of 12, even though the type string is five characters
        // long.
        assertEquals(12, U.buildBox("ftypX", ByteBuffer.allocate(4)).int)
        assertEquals(wrap(1, 2, 3), U.concatBuffers(wrap(1), wrap(2, 3)))
        assertArrayEquals(a(3, 0), U.xor(a(1, 2), a(2, 2)))
        // xor works byte by byte: 1^2=3 and 2^2=0; xorInto writes 12^10=6 into the target.
        assertEquals(wrap(6), ByteBuffer.allocate(1).also { U.xorInto(it, wrap(12), wrap(10), 1) }.flip())
        assertArrayEquals(a(1, 2, 3), U.concat(a(1), a(), a(2, 3)))
        fails<IllegalArgumentException> { U.xorWithOffset(a(1, 2), 1, a(1, 2), 2) }
    }

    @Test fun cu8cu9ParcelAndBackEvent() {
        val p = Parcel.obtain()
        // A null is written as a single 0; a parcelable is written as 1 followed by its fields,
        // here Point's 4 and 5.
        U.writeNullableParcelable(p, null)
        U.writeNullableParcelable(p, android.graphics.Point(4, 5))
        p.setDataPosition(0)
        assertEquals(listOf(0, 1, 4, 5), List(4) { p.readInt() })
        // BackEvent(1f, 2f, 3f, 1) must map to touchX 1, touchY 2, progress 3 and edge 1, with
        // frameTimeMillis 0.
        val e = U.toBackEventCompat(BackEvent(1f, 2f, 3f, 1))
        assertEquals(listOf(1, 3f, 1f, 2f, 0L), listOf(e.swipeEdge, e.progress, e.touchX, e.touchY, e.frameTimeMillis))
    }

    /**
     * A non-empty buffer is returned as is and an empty one is replaced by ResultBuffer.EMPTY.
     * coerceIn clamps 5 to 3 and -2 to 0, and a min above the max throws.
     */
    @Test fun cu10Builders() {
        val buffer = ResultBuffer().apply { add("a") }
        assertSame(buffer, U.finishBuild(buffer))
        assertSame(ResultBuffer.EMPTY, U.finishBuild(ResultBuffer()))
        assertEquals(listOf(3, 0), listOf(U.coerceIn(5, 0, 3), U.coerceIn(-2, 0, 3)))
        fails<IllegalArgumentException> { U.coerceIn(1, 3, 0) }
    }

    /**
     * Builds characteristics holding only the given pairs; camera() with no pairs sets no key.
     */
    private fun camera(vararg e: Pair<CC.Key<*>, Any>) = CameraCharacteristicsStore(
        ShadowCameraCharacteristics.newCameraCharacteristics().also { c -> e.forEach { shadowOf(c).set(it.first as CC.Key<Any>, it.second) } })

    @Test fun cu11DynamicRanges() {
        val all = setOf(DR(1, 8), DR(3, 10))
        // DR(2, 0) is accepted against all, DR(2, 8) is not, and DR(0, 0) against a set without it
        // throws IllegalStateException.
        assertTrue(U.isSupportedDynamicRange(DR(1, 8), all) && U.isSupportedDynamicRange(DR(2, 0), all))
        assertFalse(U.isSupportedDynamicRange(DR(2, 8), all))
        fails<IllegalStateException> { U.isSupportedDynamicRange(DR(0, 0), setOf(DR(2, 10))) }
        val profiles = Profiles(longArrayOf(Profiles.HLG10, 0, 0))
        // When the profiles key is present, the same profiles object is wrapped; without it,
        // EmptyDynamicRanges.INSTANCE is returned.
        assertSame(profiles, U.getDynamicRangesCompat(camera(CC.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES to profiles)).profiles!!.profiles)
        assertSame(ranges.EmptyDynamicRanges.INSTANCE, U.getDynamicRangesCompat(camera()))
    }

    @Test fun cu12Modes() {
        val cam = camera(CC.CONTROL_AE_AVAILABLE_MODES to intArrayOf(0, 1, 5), CC.CONTROL_AF_AVAILABLE_MODES to intArrayOf(4))
        // A requested AE mode in the list (5) is returned as is, a missing one (3) gives 1, and no
        // AE modes at all gives 0.
        assertEquals(listOf(5, 1, 0), listOf(U.getSupportedAeMode(cam, 5), U.getSupportedAeMode(cam, 3), U.getSupportedAeMode(camera(), 3)))
        assertTrue(U.isExternalFlashSupported(cam))
        // AWB modes are never set on cam, yet 0 is expected among them.
        assertTrue(U.getAfAvailableModes(cam).contains(4) && U.getAwbAvailableModes(cam).contains(0))
    }

    /**
     * The model match ignores case: lower-case sm-t225 counts, SM-A146B does not.
     */
    @Test fun cu13ExtraCropping() {
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel("sm-t225")
        assertTrue(U.isExtraCroppingDevice())
        ShadowBuild.setModel("SM-A146B")
        assertFalse(U.isExtraCroppingDevice())
    }

    /**
     * The result is -1 before the grant and 0 after it. Once the camera app-op is set to ignored,
     * it is -2 even with the grant.
     */
    @Test fun cu14Permission() {
        fun check() = U.checkPermission(app, CAMERA)
        assertEquals(-1, check())
        shadowOf(app).grantPermissions(CAMERA)
        assertEquals(0, check())
        shadowOf(app.getSystemService(android.app.AppOpsManager::class.java)).setMode(OPSTR_CAMERA, Process.myUid(), app.packageName, MODE_IGNORED)
        assertEquals(-2, check())
    }

    @Test fun cu15DolbyVision() {
        // Only the capabilities that also list HDR type 1 make the display count.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayHdrCapabilities(0, 1f, 1f, 0f, 2, 1)
        assertTrue(U.isDolbyVisionDisplay(app))
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayHdrCapabilities(0, 1f, 1f, 0f, 2)
        assertFalse(U.isDolbyVisionDisplay(app))
    }

    @Test fun cu16Text() {
        // Units step by 1024, so 1536 gives "1 KB 512 B". 2^51 gives "2048 TB", so TB is the
        // largest unit. A negative size throws.
        assertEquals(listOf("0 B", "512 B", "1 KB 512 B", "1 MB", "2048 TB"),
            listOf(0L, 512L, 1536L, 1L shl 20, 1L shl 51).map { U.formatBytes(it) })
        fails<IllegalArgumentException> { U.formatBytes(-1) }
        // The message is found on the cause, one level below the thrown exception.
        assertTrue(U.isNoSpaceLeftError(Exception(Exception("No space left on device"))))
        assertFalse(U.isNoSpaceLeftError(Exception(Exception("Permission denied"))))
    }

    @Test fun cu17SharedInstance() {
        // The same key and name give the same object; a different key under name "k" throws
        // IllegalStateException.
        assertSame(U.getSharedInstance(Key("a"), "k"), U.getSharedInstance(Key("a"), "k"))
        fails<IllegalStateException> { U.getSharedInstance(Key("b"), "k") }
    }

    @Test fun cu18Lookup() {
        val map = listOf("a", "b").associateWith { LookupGroup().apply { attributes[it] = 1 } }
        // The unknown name "?" adds nothing, and the attributes of a and b merge into one group.
        assertEquals(mapOf("a" to 1, "b" to 1), U.mergeLookupGroups(null, arrayOf("a", "?", "b"), map).attributes)
    }

    @Test fun cu19Decode() {
        fun decode(b: ByteBuffer) = DefaultCodec().decode(requests.DecodeRequest(b)).text
        assertEquals("hé", decode(ByteBuffer.wrap("hé".toByteArray())))
        // Text is decoded as UTF-8; a buffer positioned at 1 is rejected.
        fails<IllegalArgumentException> { decode(wrap(1, 2).position(1)) }
    }
}
