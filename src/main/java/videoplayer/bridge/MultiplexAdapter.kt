/*
 * Adapts one object to many callback interfaces used by the video player bridge. The kind code,
 * fixed at construction, picks the behaviour where one callback is shared between uses, and target
 * holds the object that callbacks cast and delegate to. Some constructors bind a given target;
 * others build one themselves, such as a method channel, an option bundle, a quirk lookup or a
 * key-event channel. Callbacks then route to that target: stream listen and cancel to a listener
 * holder, future results to a session or channel result, menu hover to a delayed handler action,
 * codec calls to a MediaCodec, track collection to a track builder, and manifest load events to a
 * DASH media source. Every callback that reads target assumes it was bound to the matching type; a
 * mismatched instance fails at the cast.
 */
package videoplayer.bridge

import android.media.MediaCodec
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import camera2.CameraOptions
import cameraconfig.CameraConfig
import cameraconfig.OptionsBundle
import cameraconfig.OptionsCompat
import channel.BoundEventSink
import channel.EventSinkHolder
import channel.JsonMessageCodec
import channel.JsonMethodCodec
import channel.MethodChannel
import channel.StandardMethodCodec
import channel.StreamHandler
import channels.BasicChannel
import codec.PigeonCodec
import core.OperationCanceledException
import core.OptionsBuilder
import dash.DashMediaSource
import dash.Iso8601Parser
import dash.SegmentIndex
import datasource.CleartextException
import datasource.DataSourceException
import drm.CryptoInfo
import drm.DrmSession
import encoder.InputBuffer
import encoder.Session
import events.Listener
import executor.DartExecutor
import futures.FutureResultCallback
import futures.Futures
import handler.CallHandler
import handler.CodecHelper
import handler.EventSinkWrapper
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Objects
import java.util.UUID
import listeners.ListenerHolder
import loader.LoadErrorAction
import loader.Loadable
import loader.LoadableImpl
import loader.Loader
import loader.SequenceLoader
import loader.UnexpectedLoaderException
import manifest.Manifest
import manifest.SegmentUri
import media.CommonUuids
import media.ParserException
import media.Track
import menu.EntryInfo
import menu.HoveredItem
import menu.MenuEntry
import menu.MenuHolder
import menu.MenuPresenterCallback
import menu.SubMenu
import period.TrackBuilder
import period.TrackSource
import plugin.BinaryMessenger
import quirks.ServiceLocator
import render.RendererRegistry
import result.ChannelHelper
import result.Result
import segment.Transformer
import shared.EventChannel
import shared.LoadEventInfo
import shared.ManifestError
import shared.MediaPeriod
import shared.PlayerEvent
import shared.SourceCallback
import shared.TrackArray
import support.TaggedHandler
import task.DeferredAction
import uri.UriUtil
import util.Log
import util.Util
import widget.Decoder
import widget.ErrorListener
import widget.LoadListener
import widget.MenuHost

/**
 * Shared implementation of several callback and adapter interfaces. [kind] selects the
 * behaviour where one callback differs between uses; [target] holds the object the
 * instance works on.
 */
class MultiplexAdapter : Decoder,
    io.flutter.plugin.editing.a,
    ErrorListener,
    MenuPresenterCallback,
    LoadListener,
    FutureResultCallback,
    SequenceLoader,
    SegmentIndex,
    SourceCallback,
    Listener,
    Transformer,
    StreamHandler,
    OptionsBuilder {

    /**
     * Read only by onError, onSuccess and the DartExecutor and Int constructors to choose a
     * branch; every other callback behaves the same for all kinds.
     */
    @JvmField
    val kind: Int

    /**
     * Untyped on purpose: each callback casts it to the one type it needs, so an instance may only
     * receive the callbacks that match what it was bound to.
     */
    @JvmField
    var target: Any? = null

    /**
     * Leaves target null and never reads flag, so instances made this way only suit callbacks that
     * never read target.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /** Binds the given object as [target]. */
    constructor(obj: Any?, kind: Int) {
        this.kind = kind
        target = obj
    }

    /** Registers a platform channel on the given executor. */
    constructor(executor: DartExecutor, kind: Int) {
        this.kind = kind
        // Kind 6 registers the spell-check channel with the standard codec and keeps no reference
        // to it; any other kind registers the navigation channel with the JSON codec and keeps it
        // in target.
        when (kind) {
            6 -> {
                // The handler receives this adapter, so calls arriving on the spell-check channel
                // can reach it.
                val handler = CallHandler(this, 10)
                MethodChannel(executor, "flutter/spellcheck", StandardMethodCodec.INSTANCE, null)
                    .setMethodCallHandler(handler)
            }
            else -> {
                val handler = TaggedHandler(18)
                val channel = MethodChannel(executor, "flutter/navigation", JsonMethodCodec.INSTANCE, null)
                // The channel is stored in target before its handler is set.
                target = channel
                channel.setMethodCallHandler(handler)
            }
        }
    }

    /** Cached defaults: an empty option bundle, or the ExtraCroppingQuirk. */
    constructor(kind: Int) {
        this.kind = kind
        // Kind 26 starts with an empty bundle that getOptions, getPriority and applyConfig then
        // read and fill; any other kind stores the looked-up quirk, which may be null because the
        // cast allows it.
        when (kind) {
            26 -> target = OptionsBundle.create()
            else -> {
                val quirk = ServiceLocator.get(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
                target = quirk
            }
        }
    }

    constructor(messenger: BinaryMessenger) {
        // Kind is fixed at 4 here whatever the caller wants; target becomes the key-event channel
        // using the JSON codec.
        kind = 4
        target = BasicChannel(messenger, "flutter/keyevent", JsonMessageCodec.INSTANCE, null, 23, false)
    }

    companion object {
        /** Sets up the video event channel for [instanceName] and returns its event queue wrapper. */
        @JvmStatic
        fun registerVideoEvents(messenger: BinaryMessenger, instanceName: String): MultiplexAdapter {
            // One queue is shared by both adapters made here: the kind 20 adapter reaches it
            // through the CodecHelper to handle the stream, and the returned kind 21 adapter binds
            // it directly for the caller.
            val queue = ListenerHolder(27)
            val holder = CodecHelper(queue, 18)
            // For an instanceName of "main" the channel name gains the suffix ".main"; an empty
            // name uses the base name with no suffix.
            val channelName = if (instanceName.length > 0)
                "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents." + instanceName
            else
                "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents"
            val handler = MultiplexAdapter(holder, 20)
            // The kind 20 adapter becomes the stream handler, so onListen and onCancel below run
            // with a CodecHelper target.
            EventChannel(messenger, channelName, PigeonCodec.INSTANCE, 27).setStreamHandler(handler)
            return MultiplexAdapter(queue, 21)
        }
    }

    // ---- io.flutter.plugin.editing.a --------------------------------------

    fun isSupported(p0: String?): Boolean = false

    // ---- EventChannel stream handler ---------------------------------------

    override fun onListen(arguments: Any?, events: EventSinkHolder?) {
        // A new sink wrapper is made for each listen call and set as the queue's listener before
        // dispatch is called, so dispatch always sees the current sink.
        val sink = EventSinkWrapper(events as BoundEventSink?, 19)
        val backing = (target as CodecHelper).value as ListenerHolder
        backing.listener = sink
        backing.dispatch()
    }

    override fun onCancel(arguments: Any?) {
        // Clears the listener rather than the queue, then calls dispatch so the queue sees the
        // cleared state at once.
        val backing = (target as CodecHelper).value as ListenerHolder
        backing.listener = null
        backing.dispatch()
    }

    // ---- Segment index -----------------------------------------------------

    override fun getFirstIndex(): Long = 0L

    /**
     * The index describes a single segment: the first index is 0, the count is 1 whatever the
     * duration, it starts at time 0 and, through clampPosition, spans the whole period.
     */
    override fun getCount(durationUs: Long): Long = 1L

    override fun getAvailableCount(value: Long, durationUs: Long): Long = 1L

    override fun getTimeAt(value: Long): Long = 0L

    /**
     * The segmentNum argument is ignored; the full period duration is always returned.
     */
    override fun clampPosition(segmentNum: Long, periodDurationUs: Long) = periodDurationUs

    override fun getBufferedDuration(timeUs: Long, periodDurationUs: Long) = 0L

    /**
     * Returns the same sentinel that onLoadCompleted and onLoadError treat as an unset time.
     */
    override fun getTimeUnset(periodDurationUs: Long, nowUnixTimeUs: Long): Long = -9223372036854775807L

    /**
     * Every position maps to the one segment URI held in target.
     */
    override fun getSegmentUri(positionUs: Long): SegmentUri = target as SegmentUri

    override fun getFirstAvailableIndex(value: Long, durationUs: Long): Long = 0L

    override fun isSeekable() = true

    // ---- Future callbacks --------------------------------------------------

    override fun onError(e: Throwable) {
        // Kind 11 reports the failure to the Session with code 0; every other kind treats target
        // as a channel Result.
        when (kind) {
            11 -> (target as Session).reportError(
                0,
                "Unable to acquire InputBuffer.",
                e,
            )
            else -> {
                val channelResult = target as Result
                // An OperationCanceledException completes the result with null rather than failing it.
                if (e is OperationCanceledException) ChannelHelper.complete(null, channelResult)
                else ChannelHelper.fail(e, channelResult)
            }
        }
    }

    /**
     * The kind chosen here must match the one used for onError on the same future, since both cast
     * target the same way.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            11 -> {
                // Kind 11 stamps the buffer with the session clock, marks it as end of stream and
                // submits it.
                val buffer = result as InputBuffer
                val session = target as Session
                buffer.setPresentationTimeUs(session.timebase.now())
                // The terminated check comes before any field is set, so a buffer already
                // submitted or canceled raises the exception out of this callback unchanged.
                if (buffer.terminated.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                buffer.endOfStream = true
                buffer.submit()
                // The termination future is wrapped so that canceling the wrapper does not cancel
                // the buffer's own future; the follow-up callback runs on the session's executor.
                Futures.addCallback(
                    Futures.nonCancellationPropagating(buffer.terminationFuture),
                    CodecHelper(this, 6),
                    session.executor,
                )
            }
            // Kind 16 completes with null whatever the result; other kinds need an Int and pass it
            // on as a Long, so 42 becomes 42L.
            16 -> ChannelHelper.complete(null, target as Result)
            else -> ChannelHelper.complete((result as Int).toLong(), target as Result)
        }
    }

    /**
     * Accepts player events and does nothing with them; handleEvent below is likewise empty.
     */
    fun onEvent(event: PlayerEvent) {}

    fun handleEvent(event: PlayerEvent) {}

    // ---- Lifecycle ---------------------------------------------------------

    override fun start() {}

    /**
     * Lifecycle calls, like start above, are no-ops for every kind.
     */
    override fun shutdown() {}

    override fun reset() {}

    // ---- Menus -------------------------------------------------------------

    override fun onItemHoverExit(menu: MenuEntry?, item: MenuItem?) {
        // Only messages posted with menu as their token are removed, which includes the delayed
        // action that onItemHoverEnter posts for that menu.
        val ref = target as MenuHolder
        ref.handler.removeCallbacksAndMessages(menu)
    }

    override fun onOpenSubMenu(subMenu: MenuEntry?): Boolean {
        val ref = target as MenuHost
        // The host's own menu is never opened as a submenu here.
        if (subMenu === ref.menu) return false
        (subMenu as SubMenu).item!!
        // Any other menu must be a SubMenu with a non-null item, or the cast or the !! above
        // throws before the callback is reached.
        val presenter = ref.callback
        if (presenter != null) return presenter.onOpenSubMenu(subMenu)
        return false
    }

    override fun onCloseMenu(menu: MenuEntry?, allMenusAreClosing: Boolean) {
        // The root menu is closed with false before the close is forwarded to the host's callback.
        if (menu is SubMenu) {
            // For a submenu, the whole root menu is closed before the change is forwarded.
            menu.parentMenu.getRootMenu().close(false)
        }
        val ref = target as MenuHost
        val presenter = ref.callback
        // With no callback on the host, the close ends after any root-menu close above.
        presenter?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun onItemHoverEnter(menu: MenuEntry?, item: HoveredItem?) {
        val ref = target as MenuHolder
        val handler = ref.handler
        // A null token clears every pending callback on the handler, not just those for menu.
        handler.removeCallbacksAndMessages(null)
        val items = ref.items
        val size = items.size
        var index = -1
        // Matching is by identity and stops at the first match; an unknown menu leaves nothing
        // pending, since everything was cleared above.
        for (i in 0 until size) {
            if (menu === items[i].entry) {
                index = i
                break
            }
        }
        if (index == -1) return
        // The following entry is passed along, or null when menu is the last one.
        val next = if (index + 1 < items.size) items[index + 1] else null
        // menu is the token, so onItemHoverExit(menu) can remove this action before it runs 200 ms
        // later on the uptime clock.
        handler.postAtTime(
            DeferredAction(this, next, item, menu, 1),
            menu,
            SystemClock.uptimeMillis() + 200L,
        )
    }

    // ---- Codec -------------------------------------------------------------

    override fun setParameters(bundle: Bundle) =
        (target as MediaCodec).setParameters(bundle)

    /**
     * No DRM session manager is ever supplied.
     */
    fun getDrmSessionManager(): DrmSession? = null

    /**
     * The offset is always 0, so size bytes are read from the start of the input buffer.
     */
    override fun queueInputBuffer(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        (target as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    /**
     * Like queueInputBuffer, the offset is fixed at 0; the platform's own crypto info is passed
     * through from info.
     */
    override fun queueSecureInputBuffer(index: Int, info: CryptoInfo, presentationTimeUs: Long, flags: Int) {
        (target as MediaCodec).queueSecureInputBuffer(index, 0, info.platformInfo, presentationTimeUs, flags)
    }

    /**
     * Flush is a no-op; the codec in target is not flushed here.
     */
    override fun flush() {}

    fun getRenderer(): RendererRegistry =
        target as RendererRegistry

    /**
     * Always reports CommonUuids.DEFAULT.
     */
    fun getDrmUuid(): UUID = CommonUuids.DEFAULT

    fun getType(): Int = 1

    // ---- Camera options ----------------------------------------------------

    fun getPriority(): CameraOptions =
        CameraOptions(OptionsCompat.from(target as OptionsBundle))

    /**
     * Returns the bound bundle itself, so changes made by applyConfig show up through it.
     */
    override fun getOptions(): OptionsBundle = target as OptionsBundle

    /** Copies every option of [config], with its priority, into the bundle. */
    fun applyConfig(config: CameraConfig) {
        // Each option keeps the priority it had in config.
        for (option in config.listOptions()) {
            (target as OptionsBundle).insertOption(option, config.getOptionPriority(option), config.retrieveOption(option))
        }
    }

    // ---- Period preparation ------------------------------------------------

    /** Once the last pending source is prepared, collects all their tracks. */
    fun build() {
        val builder = target as TrackBuilder
        // Each prepared source decrements the pending count, and only the call that brings it to
        // zero goes on; with three sources the first two calls return at once.
        if (--builder.pendingCount > 0) return
        var total = 0
        // The first pass only sums track counts to size the array; with sources of 2 and 3 tracks
        // the array holds 5.
        for (trackSource in builder.trackSources) {
            trackSource.prepare()
            total += trackSource.trackGroup.trackCount
        }
        val tracks = arrayOfNulls<Track>(total)
        var track = 0
        // The second pass copies tracks in source order, so in that example slots 0 and 1 come
        // from the first source and slots 2 to 4 from the second.
        for (trackSource in builder.trackSources) {
            trackSource.prepare()
            val count = trackSource.trackGroup.trackCount
            var i = 0
            while (i < count) {
                trackSource.prepare()
                tracks[track] = trackSource.trackGroup.getTrack(i)
                i++
                track++
            }
        }
        // The listener is told only after trackArray is set.
        builder.trackArray = TrackArray(tracks)
        builder.listener.onTracksBuilt(builder)
    }

    override fun onContinueLoading(source: MediaPeriod) {
        // The source must be a TrackSource, yet the builder, not the source, is passed on to the
        // listener.
        source as TrackSource
        val builder = target as TrackBuilder
        builder.listener.onContinueLoading(builder)
    }

    // ---- Manifest loading --------------------------------------------------

    override fun onLoadCanceled(loadable: Loadable, positionUs: Long, durationUs: Long, released: Boolean) {
        // The released flag and the cast loadable go to the media source, which receives only the
        // loadable, position and duration.
        val loadableImpl = loadable as LoadableImpl
        (target as DashMediaSource).handleLoadCanceled(loadableImpl, positionUs, durationUs)
    }

    override fun onLoadCompleted(loadable: Loadable, startTimeMs: Long, loadDurationMs: Long) {
        loadable as LoadableImpl
        val session = target as DashMediaSource
        val dataSource = loadable.dataSource
        val eventInfo = LoadEventInfo(
            loadable.dataSpec,
            dataSource.lastUri,
            dataSource.responseHeaders,
            startTimeMs,
            loadDurationMs,
            dataSource.bytesRead,
        )
        // The completed load is reported before the manifest is checked, so stale or rejected
        // manifests are still reported.
        session.eventDispatcher.loadCompleted(eventInfo, loadable.type)
        val manifest = loadable.result as Manifest
        val current = session.manifest
        val oldCount = if (current == null) 0 else current.periods.size
        val newStartMs = manifest.getPeriod(0).startMs
        // Counts the leading old periods that start before the new first period: old starts of 0,
        // 10000 and 20000 ms against a new start of 10000 give 1.
        var removed = 0
        while (removed < oldCount && session.manifest!!.getPeriod(removed).startMs < newStartMs) {
            removed++
        }
        if (manifest.dynamic) {
            var accepted = false
            // The manifest is out of sync when more old periods remain than the new one has.
            if (oldCount - removed > manifest.periods.size) {
                Log.warn("DashMediaSource", "Loaded out of sync manifest")
            } else {
                val expired = session.expiredManifestPublishTimeUs
                // Publish time is scaled from ms to µs for the comparison; an unset expiry accepts
                // any manifest.
                if (expired == -9223372036854775807L || manifest.publishTimeMs * 1000L > expired) {
                    session.staleManifestReloadAttempt = 0
                    accepted = true
                } else {
                    Log.warn(
                        "DashMediaSource",
                        "Loaded stale dynamic manifest: " + manifest.publishTimeMs + ", " + session.expiredManifestPublishTimeUs,
                    )
                }
            }
            if (!accepted) {
                // The attempt counter is compared before it is raised: with a minimum retry count
                // of 3 the reloads wait 0, 1000 and 2000 ms, and the fourth rejection sets a fatal
                // error.
                if (session.staleManifestReloadAttempt++ < session.errorPolicy.getMinimumLoadableRetryCount(loadable.type)) {
                    val delayMs = Math.min((session.staleManifestReloadAttempt - 1) * 1000, 5000)
                    session.handler.postDelayed(session.refreshRunnable, delayMs.toLong())
                    return
                }
                session.manifestFatalError = ManifestError()
                return
            }
        }
        session.manifest = manifest
        val pending = session.manifestLoadPending
        // A pending load stays pending only for dynamic manifests.
        session.manifestLoadPending = manifest.dynamic and pending
        // The load start is derived from the two parameters: 5000 and 300 give 4700, with the end
        // at 5000.
        session.manifestLoadStartMs = startTimeMs - loadDurationMs
        session.manifestLoadEndMs = startTimeMs
        session.firstPeriodId += removed
        // The URI changes only when this load was for the current URI, preferring the manifest's
        // location over the data source's last URI.
        synchronized(session.manifestUriLock) {
            if (loadable.dataSpec.uri == session.manifestUri) {
                val location = session.manifest!!.location
                session.manifestUri = location ?: UriUtil.normalize(loadable.dataSource.lastUri)
            }
        }
        val loaded = session.manifest!!
        // Dynamic manifests with no known clock offset resolve the offset first, and this method
        // then returns without processing the manifest.
        if (loaded.dynamic && session.elapsedRealtimeOffsetMs == -9223372036854775807L) {
            val timing = loaded.utcTiming
            if (timing != null) {
                val scheme = timing.scheme
                when {
                    Objects.equals(scheme, "urn:mpeg:dash:utc:direct:2014")
                        || Objects.equals(scheme, "urn:mpeg:dash:utc:direct:2012") -> {
                        try {
                            // The offset is the parsed server time minus the load end: 1000000 and
                            // 400 give 999600.
                            session.elapsedRealtimeOffsetMs = Util.parseXsDateTime(timing.value) - session.manifestLoadEndMs
                            session.processManifest(true)
                        } catch (e: ParserException) {
                            session.onUtcTimingError(e)
                        }
                    }
                    Objects.equals(scheme, "urn:mpeg:dash:utc:http-iso:2014")
                        || Objects.equals(scheme, "urn:mpeg:dash:utc:http-iso:2012") ->
                        session.resolveUtcTimingHttp(timing, Iso8601Parser())
                    Objects.equals(scheme, "urn:mpeg:dash:utc:http-xsdate:2014")
                        || Objects.equals(scheme, "urn:mpeg:dash:utc:http-xsdate:2012") ->
                        session.resolveUtcTimingHttp(timing, TaggedHandler(23))
                    Objects.equals(scheme, "urn:mpeg:dash:utc:ntp:2014")
                        || Objects.equals(scheme, "urn:mpeg:dash:utc:ntp:2012") ->
                        session.loadNtpTimeOffset()
                    else -> session.onUtcTimingError(IOException("Unsupported UTC timing scheme"))
                }
                return
            }
            // With no UTC timing element, NTP is used.
            session.loadNtpTimeOffset()
            return
        }
        // Static manifests, and dynamic ones whose offset is already known, are processed at once.
        session.processManifest(true)
    }

    override fun onLoadError(
        loadable: Loadable,
        positionUs: Long,
        durationUs: Long,
        error: IOException,
        activeSegmentDownloadCount: Int,
    ): LoadErrorAction {
        loadable as LoadableImpl
        val session = target as DashMediaSource
        val dataSource = loadable.dataSource
        val eventInfo = LoadEventInfo(
            loadable.dataSpec,
            dataSource.lastUri,
            dataSource.responseHeaders,
            positionUs,
            durationUs,
            dataSource.bytesRead,
        )
        val type = loadable.type
        // Walk the cause chain looking for an error that must not be retried.
        var cause: Throwable? = error
        // The walk stops at the first cause of a listed type, including a DataSourceException
        // whose reason is 2008.
        while (cause != null &&
            !(cause is ParserException || cause is FileNotFoundException || cause is CleartextException
                || cause is UnexpectedLoaderException || cause is DataSourceException && cause.reason == 2008)
        ) {
            cause = cause.cause
        }
        val retryDelayMs = if (cause == null)
            // With no such cause the delay grows with the count and is capped: 3 gives 2000 ms, 10
            // gives 5000 ms.
            Math.min((activeSegmentDownloadCount - 1) * 1000, 5000).toLong()
        else
            -9223372036854775807L
        // The unset sentinel selects the fatal no-retry action; otherwise a retry is returned with
        // the delay.
        val action = if (retryDelayMs == -9223372036854775807L) {
            Loader.dontRetryFatal
        } else {
            LoadErrorAction(0, retryDelayMs, false)
        }
        val fatal = !action.isRetry()
        // The fatal flag sent with the error event is the inverse of the action's isRetry.
        session.eventDispatcher.loadError(eventInfo, type, error, fatal)
        return action
    }

    override fun onLoadStarted(loadable: Loadable, positionUs: Long, durationUs: Long, retryCount: Int) {
        loadable as LoadableImpl
        val session = target as DashMediaSource
        val eventInfo: LoadEventInfo
        // A first attempt records only the data spec and position, while retries also record what
        // the data source saw.
        if (retryCount == 0) {
            eventInfo = LoadEventInfo(loadable.dataSpec, positionUs)
        } else {
            val dataSource = loadable.dataSource
            eventInfo = LoadEventInfo(
                loadable.dataSpec,
                dataSource.lastUri,
                dataSource.responseHeaders,
                positionUs,
                durationUs,
                dataSource.bytesRead,
            )
        }
        // Apart from the event info, type and retry count, every argument is a fixed default,
        // including two unset times.
        session.eventDispatcher.loadStarted(
            eventInfo,
            loadable.type,
            -1,
            null,
            0,
            null,
            -9223372036854775807L,
            -9223372036854775807L,
            retryCount,
        )
    }
}
