/*
 * Robolectric tests for MultiplexAdapter, whose constructors wrap different targets: platform
 * message channels, a video event channel, a single-segment index, buffer and result future
 * callbacks, menu hover and presenter callbacks, a media codec, option bundles, a device quirk,
 * track preparation, DASH manifest load callbacks, and a renderer registry. Most callbacks record
 * into the shared log through add, so each test asserts one ordered list of entries. Channel tests
 * send messages through DartSide, which records what the Dart side receives; call builds a method
 * call in the standard codec, and envelope decodes a success reply. The DASH tests share a media
 * source built per test instance, with helpers that make load results, manifests and UTC timing
 * files.
 */
package videoplayer.bridge

import android.media.*
import android.net.Uri
import android.os.*
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import cameraconfig.CameraConfig.Option
import cameraconfig.OptionsBundle
import channel.MethodCallHandler
import channels.BasicChannel
import com.google.common.util.concurrent.*
import core.*
import dash.*
import datasource.*
import encoder.*
import executor.*
import java.io.*
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicBoolean
import listeners.*
import loader.*
import manifest.*
import media.Track
import menu.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.*
import org.robolectric.shadows.*
import period.*
import result.Result
import shared.*
import unnamed.*
import widget.*

@RunWith(RobolectricTestRunner::class)
class MultiplexAdapterTest {
    private val std = StandardMessageCodec(0)
    private val executor = DartExecutor()
    private val dart = DartSide(executor)
    private val log = ArrayList<Any?>()
    // Each add stores its arguments as one list, so entries compare equal to listOf(...).
    private fun add(vararg entry: Any?) { log.add(entry.toList()) }
    // The value the tests expect wherever a time is reported as unset.
    private val unset = -9223372036854775807L

    // Copies the remaining bytes through a duplicate, so the buffer's position is untouched and it
    // can be read again.
    private fun bytes(b: ByteBuffer) = ByteArray(b.remaining()).also { b.duplicate().get(it) }
    private fun text(b: ByteBuffer?) = String(bytes(b!!))
    private fun json(text: String) = ByteBuffer.wrap(text.toByteArray())
    // A method call message is the encoded method name followed by the encoded arguments, or a
    // single 0 byte when the arguments encode to nothing.
    private fun call(method: String, args: Any? = null) =
        ByteBuffer.wrap(bytes(std.encodeMessage(method)!!) + (std.encodeMessage(args)?.let(::bytes) ?: byteArrayOf(0)))

    // A success envelope is a 0 byte and the value.
    private fun envelope(b: ByteBuffer?): Any? = b!!.let { assertEquals(0, it.get(0).toInt()); std.decodeMessage((it.position(1) as ByteBuffer).slice()) }
    // Advances the main looper's clock by ms and runs every task that falls due.
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // Opens are logged as a two-item list and closes through add, giving the same list shape.
    private val recorder = object : MenuPresenterCallback {
        override fun onOpenSubMenu(subMenu: MenuEntry?) = log.add(listOf("open", subMenu))
        override fun onCloseMenu(menu: MenuEntry?, allMenusAreClosing: Boolean) = add("close", menu, allMenusAreClosing)
    }

    @Test
    fun ma1_systemChannels() {
        MultiplexAdapter(executor, 0)
        // The navigation channel speaks JSON, and popRoute is answered with [null].
        assertEquals("[null]", text(dart.call("flutter/navigation", json("""{"method":"popRoute","args":null}"""))))
        // Type 6 is the spellcheck channel; the target set here echoes the call's arguments in a
        // success envelope.
        MultiplexAdapter(executor, 6).target = MethodCallHandler { c, r -> r.success(c.arguments) }
        val check = call("SpellCheck.initiateSpellCheck", listOf("en", "helo"))
        assertEquals(listOf("en", "helo"), envelope(dart.call("flutter/spellcheck", check)))
        // The key event channel sends the map as JSON and passes the decoded reply to the
        // callback, whose toString is logged.
        dart.setMessageHandler("flutter/keyevent") { _, r -> r.reply(json("""{"handled":true}""")) }
        (MultiplexAdapter(executor).target as BasicChannel).send(mapOf("type" to "keydown")) { log.add(it.toString()) }
        assertEquals("keydown", JSONObject(text(dart.received.single().second)).getString("type"))
        assertEquals(listOf("""{"handled":true}"""), log)
    }

    @Test
    fun ma2_videoEvents() {
        val name = "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents"
        // Id "7" registers the channel name with ".7" appended; the returned holder buffers events
        // until Dart listens.
        val queue = MultiplexAdapter.registerVideoEvents(executor, "7").target as ListenerHolder
        queue.success("queued")
        // On listen the queued event is sent and the call is acknowledged with null.
        assertNull(envelope(dart.call("$name.7", call("listen"))))
        queue.success(5)
        dart.call("$name.7", call("cancel"))
        // After cancel, events are dropped rather than queued.
        queue.success("kept")
        assertEquals(listOf("queued", 5), dart.received.map { envelope(it.second) })
        // An empty id registers the bare channel name.
        MultiplexAdapter.registerVideoEvents(executor, "")
        assertNull(envelope(dart.call(name, call("listen"))))
    }

    @Test
    fun ma3_singleSegmentIndex() {
        val uri = SegmentUri(Uri.parse("http://a/s.mp4"), 0, 100)
        with(MultiplexAdapter(uri, 0)) {
            // One segment covers the whole stream, so counts are 1, times are 0, clampPosition(5,
            // 10) gives 10, seeking is allowed, and any index yields the same URI.
            assertEquals(listOf(0L, 1L, 1L, 0L, 10L, 0L, unset, 0L, uri, true), listOf(getFirstIndex(), getCount(10),
                getAvailableCount(5, 10), getTimeAt(3), clampPosition(5, 10), getBufferedDuration(7, 10), getTimeUnset(1, 2),
                getFirstAvailableIndex(1, 2), getSegmentUri(9), isSeekable()))
        }
    }

    // A fake input buffer: submit marks it terminated, and the presentation time is kept in pts.
    private class Buffer(override val terminationFuture: ListenableFuture<Void?>) : InputBuffer {
        override val terminated = AtomicBoolean()
        override var endOfStream = false
        var pts = 0L
        override fun setPresentationTimeUs(presentationTimeUs: Long) { pts = presentationTimeUs }
        override fun submit() = terminated.set(true)
    }

    // Errors are logged as code and message; the timebase always reads 42.
    private val session = object : Session {
        override fun reportError(code: Int, message: String?, error: Throwable) = add(code, message)
        override val timebase = Timebase { 42L }
        override val executor = Executor(Runnable::run)
    }

    @Test
    fun ma4_futureCallbacks() {
        val done = SettableFuture.create<Void?>()
        val buffer = Buffer(done)
        // For type 11, onSuccess stamps the timebase time, marks end of stream and submits the
        // buffer.
        MultiplexAdapter(session, 11).onSuccess(buffer)
        assertEquals(listOf(42L, true, true), listOf(buffer.pts, buffer.endOfStream, buffer.terminated.get()))
        // When the termination future fails, the session gets error 0 with that exception's
        // message.
        done.setException(IOException("lost"))
        // Failing to get a buffer is reported as error 0 with a fixed message.
        MultiplexAdapter(session, 11).onError(IOException())
        // A terminated buffer gets its time, then throws.
        val ended = Buffer(done).apply { terminated.set(true) }
        assertThrows(IllegalStateException::class.java) { MultiplexAdapter(session, 11).onSuccess(ended) }
        assertEquals(listOf(42L, false), listOf(ended.pts, ended.endOfStream))
        // Each outcome is appended to the log as a kotlin.Result.
        val result = Result(log::add)
        val error = IOException()
        // Type 16 reports success with null whatever value it gets.
        MultiplexAdapter(result, 16).onSuccess("ignored")
        // Type 3 reports the value as a Long, a cancellation as success with null, and any other
        // error as a failure.
        val longResult = MultiplexAdapter(result, 3)
        longResult.onSuccess(5)
        longResult.onError(core.OperationCanceledException("closed"))
        longResult.onError(error)
        assertEquals(listOf(listOf(0, "lost"), listOf(0, "Unable to acquire InputBuffer."), kotlin.Result.success(null),
            kotlin.Result.success(5L), kotlin.Result.success(null), kotlin.Result.failure<Any?>(error)), log)
    }

    @Test
    fun ma5_menuHover() {
        val holder = MenuHolder(Handler(Looper.getMainLooper()))
        val (top, next, sub) = List(3) { MenuEntry().apply { presenter = recorder } }
        // Only top and next are in the holder's list.
        holder.items += listOf(EntryInfo(top), EntryInfo(next))
        val hover = MultiplexAdapter(holder, 0)
        val item = HoveredItem(true, sub)
        hover.onItemHoverEnter(top, item)
        // Leaving the item cancels the pending action, so idling 200 ms logs nothing.
        hover.onItemHoverExit(top, null)
        idle(200)
        // An entry not in the list clears what is pending and posts nothing.
        hover.onItemHoverEnter(top, item)
        hover.onItemHoverEnter(MenuEntry(), item)
        idle(200)
        // The action runs exactly 200 ms after entering: nothing at 199 ms, and at 200 the next
        // entry's menu closes (not all menus) and sub opens.
        hover.onItemHoverEnter(top, item)
        idle(199)
        assertEquals(emptyList<Any?>(), log)
        idle(1)
        assertEquals(listOf(listOf("close", next, false), listOf("open", sub)), log)
    }

    @Test
    fun ma6_menuPresenter() {
        val root = MenuEntry().apply { presenter = recorder }
        val host = MenuHost(root, recorder)
        val adapter = MultiplexAdapter(host, 0)
        val sub = SubMenu(SubMenu(root, RoboMenuItem()), RoboMenuItem())
        // Opening the root menu itself returns false.
        assertFalse(adapter.onOpenSubMenu(root))
        assertTrue(adapter.onOpenSubMenu(sub))
        adapter.onCloseMenu(sub, true)
        // The open is forwarded to the callback, then the log has two closes: the root with false
        // and the sub with true.
        assertEquals(listOf(listOf("open", sub), listOf("close", root, false), listOf("close", sub, true)), log)
        host.callback = null
        // With no callback on the host, opening returns false.
        assertFalse(adapter.onOpenSubMenu(sub))
    }

    @Test
    fun ma7_codec() {
        // The fake decoder copies input to output in 64-byte buffers.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(64, 64) { i, o -> o.put(i) })
        val codec = MediaCodec.createDecoderByType("audio/raw")
        codec.configure(MediaFormat.createAudioFormat("audio/raw", 44100, 1), null, null, 0)
        codec.start()
        val index = codec.dequeueInputBuffer(0)
        codec.getInputBuffer(index)!!.put(byteArrayOf(1, 2, 3))
        // The three bytes are queued with time 1234, and the output info shows them at offset 0.
        MultiplexAdapter(codec, 0).queueInputBuffer(index, 3, 1234L, 0)
        val info = MediaCodec.BufferInfo()
        // The first dequeue may return a negative status instead of an index, so it is tried once
        // more.
        if (codec.dequeueOutputBuffer(info, 0) < 0) codec.dequeueOutputBuffer(info, 0)
        assertEquals(listOf<Any>(0, 3, 1234L), listOf(info.offset, info.size, info.presentationTimeUs))
    }

    @Test
    fun ma8_optionBundle() {
        val (a, b) = Option("a") to Option("b")
        val adapter = MultiplexAdapter(26)
        adapter.getOptions().insertOption(a, 2, "x")
        adapter.applyConfig(OptionsBundle.create().apply { insertOption(b, 0, 7) })
        // The built config is a snapshot: putting "y" into a at priority 1 afterwards leaves it at
        // 2 and "x".
        val built = adapter.getPriority().config
        adapter.getOptions().insertOption(a, 1, "y")
        assertEquals(listOf(listOf(a, b), 2, "x", 0, 7), listOf(built.listOptions().toList(),
            built.getOptionPriority(a), built.retrieveOption(a), built.getOptionPriority(b), built.retrieveOption(b)))
    }

    @Test
    fun ma9_extraCroppingQuirk() {
        // Type 3 yields no quirk on the default build, and an ExtraCroppingQuirk once the
        // manufacturer and model are set.
        assertNull(MultiplexAdapter(3).target)
        ShadowBuild.setManufacturer("samsung")
        ShadowBuild.setModel("sm-t225")
        assertTrue(MultiplexAdapter(3).target is ExtraCroppingQuirk)
    }

    private class Source(tracks: List<Track>) : TrackSource {
        override val trackGroup = TrackArray(tracks.toTypedArray())
        override fun prepare() {}
    }

    @Test
    fun ma10_periodPreparation() {
        // Five tracks are split over two sources, two and three.
        val tracks = List(5) { Track(it) }
        val first = Source(tracks.take(2))
        val builder = TrackBuilder(object : TrackBuilder.Listener {
            override fun onTracksBuilt(builder: TrackBuilder) = add("built")
            override fun onContinueLoading(builder: TrackBuilder) = add("more")
        }, listOf(first, Source(tracks.drop(2))))
        val adapter = MultiplexAdapter(builder, 0)
        adapter.build()
        // After the first build there is no track array yet.
        assertNull(builder.trackArray)
        adapter.build()
        adapter.onContinueLoading(first)
        // After the second build and the loading callback, the array holds all five tracks in
        // source order, and the listener has logged one built and one more.
        assertEquals(tracks, builder.trackArray!!.items)
        assertEquals(listOf(listOf("built"), listOf("more")), log)
    }

    // Records each load event with the fields the tests check: URI and retry count, load time,
    // bytes, and the canceled flag.
    private val dispatcher = object : EventDispatcher {
        override fun loadStarted(info: LoadEventInfo, dataType: Int, trackType: Int, format: Any?, selectionReason: Int,
            selectionData: Any?, startTimeUs: Long, endTimeUs: Long, retryCount: Int) = add("started", "${info.uri}", retryCount)
        override fun loadCompleted(info: LoadEventInfo, dataType: Int) = add("completed", info.loadDurationMs)
        override fun loadCanceled(info: LoadEventInfo, dataType: Int) = add("canceled", info.bytesLoaded)
        override fun loadError(info: LoadEventInfo, dataType: Int, error: IOException, wasCanceled: Boolean) = add("error", wasCanceled)
    }
    private val processed = ArrayList<Manifest>()
    private val source = newSource()

    // The refresh callback logs "refresh" and every processed manifest is collected.
    private fun newSource() = DashMediaSource(Uri.parse("http://a/m.mpd"), Handler(Looper.getMainLooper()), { 2 },
        dispatcher, { log.add("refresh") }, { processed.add(it) })

    // The request goes to m.mpd, while the data source's last URI (by default a path with "..")
    // and its 10 bytes are what completion and cancel read.
    private fun loaded(m: Manifest?, last: String = "http://b/x/../m.mpd") = LoadableImpl(DataSpec(Uri.parse("http://a/m.mpd")),
        DataSource(Uri.parse(last), emptyMap(), 10), 4).apply { result = m }

    // Each start becomes a period; the 5 is the manifest's publish time in ms.
    private fun manifest(dynamic: Boolean, timing: Manifest.UtcTiming?, vararg starts: Long) =
        Manifest(starts.map { Manifest.Period(it) }, dynamic, 5, null, timing)

    @Test
    fun ma11_manifestCallbacks() {
        val dash = MultiplexAdapter(source, 0)
        // Load end 5000 with duration 300 gives a load start of 4700.
        dash.onLoadCompleted(loaded(manifest(false, null, 0, 10, 20)), 5000, 300)
        val next = manifest(false, null, 10, 20)
        dash.onLoadCompleted(loaded(next), 6000, 100)
        // The new manifest drops period 0, so firstPeriodId moves to 1, and the load started at
        // 6000 - 100 = 5900. The manifest URI becomes the last URI with "x/.." removed.
        assertEquals(listOf(next, 5900L, 6000L, 1, "http://b/m.mpd", 2), listOf(source.manifest, source.manifestLoadStartMs,
            source.manifestLoadEndMs, source.firstPeriodId, source.manifestUri.toString(), processed.size))
        dash.onLoadStarted(loaded(null), 7, 0, 0)
        // A first attempt logs the request URI, a retry the data source's last URI.
        dash.onLoadStarted(loaded(null), 7, 0, 2)
        dash.onLoadCanceled(loaded(null), 8, 1, false)
        // errorCount 3 gives a 2000 ms retry delay here; the next test gets 5000 ms for 10.
        assertEquals(2000L, dash.onLoadError(loaded(null), 9, 1, IOException(), 3).retryDelayMs)
        assertEquals(listOf(listOf("completed", 300L), listOf("completed", 100L), listOf("started", "http://a/m.mpd", 0),
            listOf("started", "http://b/x/../m.mpd", 2), listOf("canceled", 10L), listOf("error", false)), log)
        // A path with a space, which java.net.URI refuses, is still normalised.
        val spaced = newSource()
        MultiplexAdapter(spaced, 0).onLoadCompleted(loaded(next, "file:///My Videos/./m.mpd?s=a|b"), 6000, 100)
        assertEquals("file:///My Videos/m.mpd?s=a|b", spaced.manifestUri.toString())
    }

    @Test
    fun ma11_staleOutOfSyncRetryLimitAndFatalErrors() {
        val dash = MultiplexAdapter(source, 0)
        val first = manifest(false, null, 0, 10, 20)
        dash.onLoadCompleted(loaded(first), 5000, 300)
        // Out of sync (3 old periods left, 1 new), then stale (published at 5 ms).
        dash.onLoadCompleted(loaded(manifest(true, null, 0)), 5000, 300)
        // 5000 µs equals the manifest's 5 ms publish time, so that manifest counts as stale.
        source.expiredManifestPublishTimeUs = 5000
        dash.onLoadCompleted(loaded(manifest(true, null, 0, 10, 20)), 5000, 300)
        idle(999)
        // One refresh has run by 999 ms, and a second follows at 1000 ms.
        assertEquals(1, log.count { it == "refresh" })
        idle(1)
        assertEquals(2, log.count { it == "refresh" })
        dash.onLoadCompleted(loaded(manifest(true, null, 0, 10, 20)), 5000, 300)
        // The third stale load gives up: the first manifest is kept, the attempt count is 3, and a
        // ManifestError is set.
        assertEquals(listOf(first, 3, 1), listOf(source.manifest, source.staleManifestReloadAttempt, processed.size))
        assertTrue(source.manifestFatalError is ManifestError)
        val deep = IOException(RuntimeException(DataSourceException(2008)))
        // Code 2008 is found two causes deep and ends retrying, logged as canceled.
        assertSame(Loader.dontRetryFatal, dash.onLoadError(loaded(null), 9, 1, deep, 1))
        assertEquals(listOf("error", true), log.last())
        // Code 2007 is retried, with a 5000 ms delay at error count 10.
        assertEquals(5000L, dash.onLoadError(loaded(null), 9, 1, IOException(DataSourceException(2007)), 10).retryDelayMs)
        assertEquals(listOf("error", false), log.last())
    }

    // Loads one dynamic manifest into a new source, with UTC timing under the given scheme and
    // value, or none for null, and returns the offset it sets.
    private fun offset(scheme: String?, value: String = ""): Long {
        val s = newSource()
        MultiplexAdapter(s, 0).onLoadCompleted(loaded(manifest(true, scheme?.let { Manifest.UtcTiming("urn:mpeg:dash:utc:$it", value) }, 0)), 5000, 300)
        assertEquals(1, processed.size)
        processed.clear()
        return s.elapsedRealtimeOffsetMs
    }

    // A temporary file whose file URI serves as the timing server's answer.
    private fun file(text: String) = File.createTempFile("utc", null).apply { writeText(text); deleteOnExit() }.toURI().toString()

    @Test
    fun ma11_utcTimingSchemes() {
        val now = SystemClock.elapsedRealtime()
        // t is the epoch time in ms of the UTC instant the strings below name.
        val t = 1577836800000L
        // A direct value is measured against the load end, 5000.
        assertEquals(t - 5000, offset("direct:2014", "2020-01-01T00:00:00Z"))
        assertEquals(unset, offset("direct:2012", "not a time"))
        // A time fetched from a file is measured against elapsed realtime now; +0100 moves it an
        // hour back.
        assertEquals(t - 3600_000 - now, offset("http-iso:2014", file("2020-01-01T00:00:00+0100")))
        // Without a zone the time is read as UTC, and the fraction adds 1 ms.
        assertEquals(t + 1 - now, offset("http-xsdate:2012", file("2020-01-01T00:00:00.001")))
        // An empty answer is a parse error, and the device's clock is used.
        assertEquals(listOf(unset, unset), listOf(offset("http-iso:2014", file("")), offset("http-xsdate:2014", file(""))))
        // The ntp scheme gives the network clock minus elapsed realtime, here uptimeMillis minus
        // now.
        assertEquals(SystemClock.uptimeMillis() - now, offset("ntp:2014"))
        // A deep sleep moves elapsed realtime but not the simulated network clock.
        ShadowSystemClock.simulateDeepSleep(java.time.Duration.ofSeconds(5))
        assertEquals(SystemClock.uptimeMillis() - now - 5000, offset("ntp:2014"))
        ShadowSystemClock.setNetworkTimeAvailable(false)
        // Without network time, both a manifest without timing and an unknown scheme leave the
        // offset unset.
        assertEquals(unset, offset(null))
        assertEquals(unset, offset("unsupported:2014"))
    }

    @Test
    fun ma12_constantAnswers() {
        val renderer = object : render.RendererRegistry {}
        with(MultiplexAdapter(renderer, 0)) {
            // The adapter answers fixed values: unsupported, no DRM session manager, the zero
            // UUID, type 1, and the registry it wraps.
            assertEquals(listOf(false, null, java.util.UUID(0, 0), 1, renderer),
                listOf(isSupported("video/avc"), getDrmSessionManager(), getDrmUuid(), getType(), getRenderer()))
        }
    }
}
