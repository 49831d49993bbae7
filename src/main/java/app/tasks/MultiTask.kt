/*
 * MultiTask is a multi-purpose holder whose five untyped slots mean different things depending on
 * which constructor built it and on the `type` code that constructor passes. Instances serve
 * secure-storage cipher selection and migration callbacks, camera capture-node setup and teardown,
 * camera session creation, dual-output linking, timed-text overlays, channel-fed batch processing,
 * and proxy API hosting. Each method casts the slots to exactly what its matching constructor
 * stored, so a method must only be called on an instance built by that constructor; any other
 * pairing throws ClassCastException or NullPointerException. The cipher methods and the migration
 * callbacks rely on the two algorithm/block-mode pairs stored by the type 6 constructor or on the
 * storage objects passed to the callback constructor.
 */
package app.tasks

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.CameraSupport
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.util.Size
import audio.AudioConfig
import buffers.Buffers
import callbacks.BiometricCallback
import callbacks.CompletionCallback
import callbacks.ProcessingStage
import callbacks.SurfaceListenerAdapter
import camerapipe.CameraMode
import camerapipe.GraphConfig
import camerapipe.StrictModeConfig
import capture.CaptureCallbacks
import capture.CaptureResolver
import capture.CaptureState
import capture.CloseReaderTask
import capture.ProcessingStages
import capture.SurfaceSetter
import capture.TimeoutHandler
import checks.ThreadChecker
import ciphers.BiometricCipher
import ciphers.BlockMode
import ciphers.CipherAlgorithm
import ciphers.CipherProvider
import ciphers.CipherStorageImpl
import ciphers.CipherWrapper
import completers.HandlerSlot
import core.CaptureCallback
import core.FormatOptions
import core.ImageCaptureSettings
import core.ImageSource
import core.ManagedSurface
import core.OutputConfigValue
import core.OutputPort
import core.UseCaseOptions
import cues.Caption
import cues.CaptionText
import dualoutput.OutputKey
import dualoutput.OutputSurfaceReceiver
import edges.EdgeCallback
import futures.Futures
import graph.BatchProcessor
import graph.ConfigBuilder
import graph.FlowItem
import graph.StreamGraphInfo
import handler.CodecHelper
import holders.PairHolder
import imagereaders.ReaderFactory
import io.flutter.embedding.engine.renderer.RendererBridge
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Objects
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.Executor
import javax.crypto.Cipher
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.channels.Channel
import lazyinit.LazyValue
import options.ExecutorOptions
import options.TargetOptions
import pipeline.CaptureNodeState
import plugin.BinaryMessenger
import plugin.MessageCodec
import prefs.EncryptedPreferences
import processing.EdgeFunction
import processing.OutputEdge
import registry.RegistryHandle
import requests.CallbackCombiner
import search.ArraySearch
import securestorage.ResultCallback
import securestorage.SecureStorage
import securestorage.StorageOptions
import surfaces.CaptureNodeCallback
import surfaces.DynamicRangeSpec
import surfaces.FixedSurface
import surfaces.OutputSpec
import surfaces.PipelineImageReader
import surfaces.ReaderWrapper
import text.Subtitle
import threading.CameraThreads
import ttml.SpanMarker
import ttml.TextLayout
import ttml.TtmlRegion
import unpackers.ConfigUnpacker
import validation.Checks
import webview.InstanceManagerApi
import webview.ProxyApiCodec
import webview.ProxyApiHost

class MultiTask(val type: Int) : ResultCallback, Subtitle {

    /**
     * The five slots are read back with unchecked casts, so every reader must agree with the
     * constructor that filled them; `third` stays null for type 11 until getMessageHandler fills
     * it, and buildOutputConfig and buildAudioConfig read slots that are assigned directly through
     * these public setters.
     */
    var primary: Any? = null
    var secondary: Any? = null
    var third: Any? = null
    var extra: Any? = null
    var owner: Any? = null

    /**
     * Callback variant: `type` is supplied by the caller, and onSuccess/onError take the
     * migration-to-custom-cipher branch only for 3; every other code takes the biometric branch,
     * which expects `extra` to be a BiometricCallback.
     */
    constructor(
        owner: SecureStorage,
        primary: Any?,
        secondary: Any?,
        third: Any?,
        callback: ResultCallback,
        type: Int
    ) : this(type) {
        this.owner = owner
        this.primary = primary
        this.secondary = secondary
        this.third = third
        this.extra = callback
    }

    /**
     * Resolves two cipher configurations: `primary`/`secondary` are the algorithm and block mode
     * already in use (read from prefs, else the RSA/CBC defaults), while `third`/`extra` are the
     * requested ones, downgraded when the device SDK is too old.
     */
    constructor(
        editorSource: PairHolder,
        algorithmName: String,
        blockModeName: String,
        options: StorageOptions
    ) : this(6) {
        val fallbackPrefs = editorSource.second as SharedPreferences
        owner = options
        val prefs = editorSource.first as SharedPreferences

        // The primary preferences win; the fallback preferences are consulted for each key
        // separately, so the saved key and storage can come from different files.
        var savedKey = prefs.getString("FlutterSecureSAlgorithmKey", null)
        if (savedKey == null) savedKey = fallbackPrefs.getString("FlutterSecureSAlgorithmKey", null)

        var savedStorage = prefs.getString("FlutterSecureSAlgorithmStorage", null)
        if (savedStorage == null) savedStorage = fallbackPrefs.getString("FlutterSecureSAlgorithmStorage", null)

        val gcmBlock = BlockMode.AES_GCM_NoPadding
        val gcmAlgorithm = CipherAlgorithm.AES_GCM_NoPadding
        val cbcBlock = BlockMode.AES_CBC_PKCS7Padding
        val rsaAlgorithm = CipherAlgorithm.RSA_ECB_PKCS1Padding

        // Both saved values must exist to be trusted; if only one is present the pair counts as
        // unsaved and the RSA/CBC defaults are used as the current configuration.
        if (savedKey != null && savedStorage != null) {
            // The biometric name maps onto the plain GCM constant; any other unknown name makes
            // valueOf throw IllegalArgumentException, aborting construction.
            primary = if ("AES_GCM_NoPadding_BIOMETRIC" == savedKey) gcmAlgorithm
            else CipherAlgorithm.valueOf(savedKey)

            secondary = if ("AES_GCM_NoPadding_BIOMETRIC" == savedStorage) gcmBlock
            else BlockMode.valueOf(savedStorage)
        } else {
            primary = rsaAlgorithm
            secondary = cbcBlock
        }

        val requestedBlock = if ("AES_GCM_NoPadding_BIOMETRIC" == blockModeName) gcmBlock
        else BlockMode.valueOf(blockModeName)

        // Example: a requested block mode whose minSdk is above SDK_INT is replaced by
        // AES_CBC_PKCS7Padding, so the requested pair always holds something this device can run.
        extra = if (requestedBlock.minSdk > Build.VERSION.SDK_INT) cbcBlock else requestedBlock

        val requestedAlgorithm = if ("AES_GCM_NoPadding_BIOMETRIC" == algorithmName) gcmAlgorithm
        else CipherAlgorithm.valueOf(algorithmName)

        third = if (requestedAlgorithm.minSdk > Build.VERSION.SDK_INT) rsaAlgorithm else requestedAlgorithm

        // Only the requested pair is persisted, and only on first run (nothing saved yet) unless
        // the options opt out; later changes are detected through isCipherChanged rather than
        // rewritten here.
        if (savedKey == null || savedStorage == null) {
            if (!options.skipAlgorithmSave) {
                val edit = prefs.edit()
                saveAlgorithms(edit)
                edit.apply()
            }
        }
    }

    /**
     * `secondary` wraps a codec helper built around an instance-manager API so it is created on
     * first use; `third` is left null for getMessageHandler to fill lazily.
     */
    constructor(
        binaryMessenger: BinaryMessenger,
        context: Context,
        host: ProxyApiHost
    ) : this(11) {
        primary = binaryMessenger
        val instanceManager = InstanceManagerApi(binaryMessenger)
        val helper = CodecHelper(instanceManager, 23)
        secondary = LazyValue(helper)
        extra = context
        owner = host
    }

    /**
     * Timed-text variant: `third` is a read-only view of the global style map, and `secondary`
     * becomes the event times the layout reports, later searched by findIndex.
     */
    constructor(
        textLayout: TextLayout,
        map: HashMap<*, *>,
        regions: HashMap<*, *>,
        images: HashMap<*, *>
    ) : this(9) {
        primary = textLayout
        extra = regions
        owner = images
        third = Collections.unmodifiableMap(map)
        // The TreeSet sorts and deduplicates the times, so the copied array is strictly ascending,
        // which the index search in findIndex depends on.
        val set = TreeSet<Long>()
        textLayout.collectEventTimes(set, false)
        val ls = LongArray(set.size)
        var i = 0
        val iter = set.iterator()
        while (iter.hasNext()) {
            ls[i] = iter.next()
            i++
        }
        secondary = ls
    }

    /**
     * Holds the session inputs in fixed slots that createSession reads back; `third` may be null
     * when no stream graph is available.
     */
    constructor(
        threads: CameraThreads,
        graphConfig: GraphConfig,
        streamGraph: StreamGraphInfo?,
        quirks: Quirks,
        strictMode: StrictModeConfig
    ) : this(0) {
        primary = threads
        secondary = graphConfig
        third = streamGraph
        extra = quirks
        owner = strictMode
    }

    /**
     * Batch variant: `extra` is an unbounded channel feeding collectFlow, `owner` is the work
     * buffer shared by collectFlow and handleError, and `primary` is later invoked with leftovers
     * when the channel is closed by an error.
     */
    constructor(
        source: UnprocessedItemReleaser,
        processor: BatchProcessor
    ) : this(1) {
        primary = source
        secondary = processor
        third = atomic(false)
        extra = Channel<Any?>(Channel.UNLIMITED, onUndeliveredElement = ElementDropHandler(this, 4))
        owner = ArrayDeque<Any?>()
    }

    constructor(
        primaryPort: OutputPort,
        secondaryPort: OutputPort,
        settings: OutputSurfaceReceiver
    ) : this(7) {
        // `primary` holds the receiver, not a port; the two ports go into `secondary` and `third`.
        secondary = primaryPort
        third = secondaryPort
        primary = settings
    }

    /**
     * Builds a capture node: must run on the main thread, unpacks the session config, decides the
     * output formats, creates one or two image readers, wires their surfaces and callbacks into
     * the node, and installs the processing stages.
     */
    constructor(
        config: ImageCaptureSettings,
        size: Size,
        characteristics: CameraCharacteristics,
        useWrappedReader: Boolean
    ) : this(2) {
        ThreadChecker.checkMainThread()
        primary = config
        // Without an unpacker no session config can be built, so construction fails, naming the
        // target (or the config's toString when no name is set).
        val unpacker = config.retrieveOption(UseCaseOptions.CAPTURE_UNPACKER, null) as ConfigUnpacker?
        if (unpacker == null) {
            val s = config.toString()
            throw IllegalStateException(
                "Implementation is missing option unpacker for ${config.retrieveOption(TargetOptions.TARGET_NAME, s) as String?}"
            )
        }

        val builder = ConfigBuilder()
        unpacker.unpack(config, builder)
        secondary = builder.build()

        // The node starts with no request and no wrapped reader; its input edge and reader are
        // assigned below, guarded so that a node is only wired once.
        val node = CaptureNodeState()
        node.currentRequest = null
        node.wrappedReader = null
        third = node

        val mainExecutor = CameraSupport.mainThreadExecutor()
        // The IO executor option falls back to the main-thread executor when absent.
        val executor = config.retrieveOption(ExecutorOptions.IO_EXECUTOR, mainExecutor) as Executor
        val stages = ProcessingStages(executor, characteristics)
        extra = stages
        val list = arrayListOf<Int>()
        // Example: a non-zero capture mode yields formats [32, 256]; otherwise a single format is
        // used, taken from BUFFER_FORMAT, else from OUTPUT_FORMAT when it is 4101 or 32, else 256.
        if (config.retrieveOption(FormatOptions.CAPTURE_MODE, 0) as Int != 0) {
            list.add(32)
            list.add(256)
        } else {
            val bufferFormat = config.retrieveOption(ImageCaptureSettings.BUFFER_FORMAT, null) as Int?
            val format = bufferFormat ?: run {
                val outputFormat = config.retrieveOption(FormatOptions.OUTPUT_FORMAT, null) as Int?
                when {
                    outputFormat != null && outputFormat == 4101 -> 4101
                    outputFormat != null && outputFormat == 32 -> 32
                    else -> 256
                }
            }
            list.add(format)
        }
        val inputFormat = config.inputFormat
        if (config.retrieveOption(ImageCaptureSettings.READER_PROVIDER, null) != null) throw ClassCastException()
        val inputSlot = HandlerSlot()
        val postviewSlot = HandlerSlot()
        val input = CaptureState(size, inputFormat, list, useWrappedReader, inputSlot, postviewSlot)
        owner = input

        Checks.checkState(
            "CaptureNode does not support recreation yet.",
            node.inputEdge == null && node.inputReader == null
        )
        node.inputEdge = input
        // The shared sink receives capture results for the node; it is combined with each reader's
        // own callback so both are told about every capture.
        val sink = CaptureNodeCallback(node, 1)
        // 1 when a second output format needs its own reader
        val i = if (list.size > 1) 1 else 0
        val secondaryReader: PipelineImageReader?
        val secondaryCallback: CaptureCallback?
        val reader: ImageSource
        val mainCallback: CaptureCallback
        val handler: SurfaceSetter

        // With unwrapped readers, two formats give a 256 reader as the main input and a 32 reader
        // as the secondary one; a single format gives one reader in the input format, each holding
        // up to 4 images.
        if (!useWrappedReader) {
            if (i != 0) {
                val jpegReader = PipelineImageReader(size.width, size.height, 256, 4)
                reader = jpegReader
                mainCallback = CallbackCombiner.combine(sink, jpegReader.captureCallback)
                val rawReader = PipelineImageReader(size.width, size.height, 32, 4)
                secondaryReader = rawReader
                secondaryCallback = CallbackCombiner.combine(sink, rawReader.captureCallback)
            } else {
                val singleReader = PipelineImageReader(size.width, size.height, inputFormat, 4)
                reader = singleReader
                mainCallback = CallbackCombiner.combine(sink, singleReader.captureCallback)
                secondaryCallback = null
                secondaryReader = null
            }
            handler = SurfaceSetter(node, 0)
        } else {
            // The wrapped path always uses a single reader, registered on the node so it can be
            // reached later, and the sink alone serves as the capture callback.
            reader = PairHolder(
                ReaderFactory.newInstance(
                    size.width,
                    size.height,
                    inputFormat,
                    4
                )
            )
            node.wrappedReader = reader
            handler = SurfaceSetter(node, 1)
            secondaryReader = null
            secondaryCallback = null
            mainCallback = sink
        }
        // The secondary callback is attached only when a second reader exists, so single-format
        // inputs keep a null secondary callback.
        input.cameraCaptureCallback = mainCallback
        if (i != 0 && secondaryCallback != null) input.secondaryCaptureCallback = secondaryCallback

        val surface = reader.surface
        Objects.requireNonNull(surface)
        // Setting the surface twice is rejected, so the input surface is wired exactly once per
        // node; the reader's listener then runs on the direct executor, in the thread that
        // delivers the image.
        Checks.checkState("The surface is already set.", input.surface == null)
        input.surface = FixedSurface(surface, size, inputFormat)
        node.inputReader = ReaderWrapper(reader)
        reader.setOnImageAvailableListener(SurfaceListenerAdapter(node, 5), CameraSupport.directExecutor())

        // The secondary reader is wired the same way and reports to the same node listener variant
        // as the main reader.
        if (i != 0 && secondaryReader != null) {
            val secondarySurface = secondaryReader.surface
            Checks.checkState("The secondary surface is already set.", input.secondarySurface == null)
            input.secondarySurface = FixedSurface(secondarySurface, size, inputFormat)
            node.secondaryInputReader = ReaderWrapper(secondaryReader)
            secondaryReader.setOnImageAvailableListener(SurfaceListenerAdapter(node, 5), CameraSupport.directExecutor())
        }

        // Slot handlers are assigned after the surfaces exist, so a handler never sees a
        // half-wired input.
        inputSlot.handler = handler
        postviewSlot.handler = SurfaceSetter(node, 2)
        val singleSlot = HandlerSlot()
        val multiSlot = HandlerSlot()
        // Capture callbacks resolve single and multi-format results through two resolvers over the
        // same stages, and are shared by the node's output edge and the stages.
        val callbacks = CaptureCallbacks(singleSlot, multiSlot, inputFormat, list)
        node.outputEdge = callbacks
        stages.captureCallbacks = callbacks
        singleSlot.handler = CaptureResolver(stages, 0)
        multiSlot.handler = CaptureResolver(stages, 1)
        stages.inputTimeout = TimeoutHandler(0)
        stages.bufferStage = Buffers(stages.settings)
        stages.convertStage = ProcessingStage(26)
        stages.encodeStage = ProcessingStage(24)
        stages.cropStage = ProcessingStage(27)
        stages.saveStage = ProcessingStage(29)
        stages.resultStage = ProcessingStage(25)
        // The extra stage is created only for input format 35 or when the stages report it
        // enabled; otherwise yuvStage keeps its default.
        if (inputFormat == 35 || stages.yuvEnabled) stages.yuvStage = ProcessingStage(28)
    }

    /**
     * Holds the plugin registration inputs in fixed slots for later use.
     */
    constructor(
        context: Context,
        binaryMessenger: BinaryMessenger,
        firstRegistry: RegistryHandle,
        secondRegistry: RegistryHandle,
        renderer: RendererBridge
    ) : this(10) {
        primary = context
        secondary = binaryMessenger
        third = firstRegistry
        extra = secondRegistry
        owner = renderer
    }

    /**
     * Uses the sorted event times from the timed-text constructor; an index at or past the array
     * end is reported as -1.
     */
    override fun findIndex(timeUs: Long): Int {
        val times = secondary as LongArray
        val index = ArraySearch.ceilIndex(times, timeUs, false)
        return if (index < times.size) index else -1
    }

    /**
     * Assembles an output configuration from slots set directly; every missing slot is named
     * before anything is cast.
     */
    fun buildOutputConfig(): OutputConfigValue {
        // Example: with `primary` and `extra` null the message ends in " surface surfaceGroupId",
        // each name carrying its own leading space.
        val missingProperties =
            (if (primary == null) " surface" else "") + (if (secondary == null) " sharedSurfaces" else "") + (if (third == null) " mirrorMode" else "") + (if (extra == null) " surfaceGroupId" else "") + (if (owner == null) " dynamicRange" else "")
        if (missingProperties.isNotEmpty()) throw IllegalStateException("Missing required properties:$missingProperties")
        return OutputConfigValue(
            primary as ManagedSurface,
            secondary as List<*>,
            third as Int,
            extra as Int,
            owner as DynamicRangeSpec
        )
    }

    /**
     * The config object is created before validation, but it is only returned when every value
     * passes; all failing fields are reported together.
     */
    fun buildAudioConfig(): AudioConfig {
        val audioSource = primary as Int
        val captureSampleRate = secondary as Int
        val encodeSampleRate = third as Int
        val channelCount = extra as Int
        val audioFormat = owner as Int
        val config = AudioConfig(
            audioSource,
            captureSampleRate,
            encodeSampleRate,
            channelCount,
            audioFormat
        )
        // Example: captureSampleRate 0 and audioFormat -1 give "Required settings missing or
        // non-positive: captureSampleRate audioFormat"; the source and format use -1 as the unset
        // marker, the rates and channel count must be positive.
        var violations = ""
        if (audioSource == -1) violations += " audioSource"
        if (captureSampleRate <= 0) violations += " captureSampleRate"
        if (encodeSampleRate <= 0) violations += " encodeSampleRate"
        if (channelCount <= 0) violations += " channelCount"
        if (audioFormat == -1) violations += " audioFormat"
        if (violations.isNotEmpty()) throw IllegalArgumentException("Required settings missing or non-positive:$violations")
        return config
    }

    /**
     * Compares only the current and requested algorithms; isCipherChanged also compares block
     * modes.
     */
    fun isAlgorithmChanged(): Boolean {
        return primary as CipherAlgorithm != third as CipherAlgorithm
    }

    /**
     * For type 3 a failed cipher setup is not an error for the caller: storage keeps the encrypted
     * preferences and the completion callback still reports success.
     */
    override fun onError(e: Exception) {
        when (type) {
            3 -> {
                Log.e(
                    "FlutterSecureStorage",
                    "Cipher initialization failed during migration. Using EncryptedSharedPreferences.",
                    e
                )
                (owner as SecureStorage).preferences = primary as EncryptedPreferences
                (extra as CompletionCallback).onSuccess(null)
            }

            else -> {
                // Every other type wraps the cause in a cancellation exception and forwards it to
                // the biometric callback.
                Log.e("FlutterSecureStorage", "Biometric authentication failed for migration", e)
                val exception = Exception("Migration cancelled: Biometric authentication failed", e)
                (extra as BiometricCallback).onError(exception)
            }
        }
    }

    /**
     * Index must be within 0 until getSize(); the array comes from the timed-text constructor.
     */
    override fun getTimestamp(index: Int): Long {
        return (secondary as LongArray)[index]
    }

    /**
     * Tears down a node built by the type 2 constructor: each surface is closed first, and its
     * reader is closed only once the surface's termination future completes, so no reader is freed
     * while a surface still uses it.
     */
    fun releaseSurfaces() {
        ThreadChecker.checkMainThread()
        val node = third as CaptureNodeState
        ThreadChecker.checkMainThread()
        val input = node.inputEdge as CaptureState
        val primaryReader = node.inputReader as ReaderWrapper
        val secondaryReader = node.secondaryInputReader

        val surface = input.surface
        Objects.requireNonNull(surface)
        surface.close()
        val mainSurface = input.surface
        Objects.requireNonNull(mainSurface)
        // The termination future is wrapped with nonCancellationPropagating before the listener is
        // attached, and the close task runs on the direct executor.
        Futures.nonCancellationPropagating(mainSurface.terminationFuture)
            .addListener(
                CloseReaderTask(primaryReader, 0),
                CameraSupport.directExecutor()
            )

        // The postview surface is optional; when present it gets its own close task variant, with
        // no reader passed.
        val postviewSurface = input.postviewSurface
        if (postviewSurface != null) {
            postviewSurface.close()
            Futures.nonCancellationPropagating(input.postviewSurface.terminationFuture).addListener(
                CloseReaderTask(null, 1),
                CameraSupport.directExecutor()
            )
        }

        // The secondary surface exists only for multi-format inputs, so it is checked both by
        // format count and for null.
        if (input.outputFormats.size > 1) {
            val secondarySurface = input.secondarySurface
            if (secondarySurface != null) {
                secondarySurface.close()
                Futures.nonCancellationPropagating(input.secondarySurface.terminationFuture).addListener(
                    CloseReaderTask(secondaryReader, 2),
                    CameraSupport.directExecutor()
                )
            }
        }
    }

    /**
     * Builds a session from the slots of the type 0 constructor; the camera's mode, looked up
     * through the quirks' metadata source, decides whether the session needs the mode workaround.
     */
    fun createSession(
        session: Session,
        streamToSurfaceMap: Map<*, *>,
        outputToSurfaceMap: Map<*, *>
    ): SessionImpl {
        val threads = primary as CameraThreads
        val graphConfig = secondary as GraphConfig
        val sessionTemplate = graphConfig.sessionTemplate
        val streamGraph = third as StreamGraphInfo?
        val strictMode = owner as StrictModeConfig
        val quirks = extra as Quirks

        val mode = quirks.metadataSource.modeFor(graphConfig.camera)

        val workaround = CameraMode.requiresWorkaround(mode)
        return SessionImpl(session, threads, sessionTemplate, streamToSurfaceMap, outputToSurfaceMap, streamGraph, strictMode, workaround)
    }

    /**
     * Links one dual-output edge: builds a spec per output from the edge resolution and the key's
     * crop, rotation and mirroring, then asynchronously provides surfaces to the consumer.
     */
    fun linkOutputs(
        primaryPort: OutputPort,
        secondaryPort: OutputPort,
        primaryEdge: OutputEdge,
        secondaryEdge: OutputEdge,
        entry: Map.Entry<*, *>
    ) {
        val value = entry.value as OutputEdge
        CameraSupport.logDebug("DualSurfaceProcessorNode", "     -> outputEdge = $value")

        val primarySize = primaryEdge.streamSpec.resolution
        val primaryCrop = (entry.key as OutputKey).primaryOutput.cropRect
        // The port is passed as the camera only when that edge carries a camera transform;
        // otherwise the spec gets null.
        val primaryCamera = if (primaryEdge.hasCameraTransform) primaryPort else null
        val primaryRotation = (entry.key as OutputKey).primaryOutput.rotationDegrees
        val primaryMirroring = (entry.key as OutputKey).primaryOutput.mirroring
        val primarySpec = OutputSpec(primarySize, primaryCrop, primaryCamera, primaryRotation, primaryMirroring)

        val secondarySize = secondaryEdge.streamSpec.resolution
        val secondaryCrop = (entry.key as OutputKey).secondaryOutput.cropRect
        val secondaryCamera = if (secondaryEdge.hasCameraTransform) secondaryPort else null
        val secondaryRotation = (entry.key as OutputKey).secondaryOutput.rotationDegrees
        val secondaryMirroring = (entry.key as OutputKey).secondaryOutput.mirroring
        val secondarySpec = OutputSpec(secondarySize, secondaryCrop, secondaryCamera, secondaryRotation, secondaryMirroring)

        // The primary output's format is used for both outputs.
        val format = (entry.key as OutputKey).primaryOutput.format
        ThreadChecker.checkMainThread()
        value.checkNotClosed()

        // isLinked is set before the asynchronous work starts, so a second link attempt fails
        // immediately even while the first is still pending.
        Checks.checkState("Consumer can only be linked once.", !value.isLinked)
        value.isLinked = true

        val provider = value.provider
        // When the provider's surface future completes, the edge function turns it into the linked
        // surfaces; the edge callback then handles success or failure, all on the direct executor.
        Futures.addCallback(
            Futures.transformAsync(
                provider.surfaceFuture(),
                EdgeFunction(value, provider, format, primarySpec, secondarySpec),
                CameraSupport.directExecutor()
            ),
            EdgeCallback(this, value, 4),
            CameraSupport.directExecutor()
        )
    }

    /**
     * Produces the captions active at timeUs: image captions first, then one text caption per
     * region, in region-key order because the text is gathered into a TreeMap.
     */
    override fun buildOverlays(timeUs: Long): List<Any?> {
        val layout = primary as TextLayout
        val globalStyles = third as Map<*, *>
        val regions = extra as HashMap<Any?, Any?>
        val images = owner as HashMap<Any?, Any?>

        val arrayList = ArrayList<Any?>()
        layout.collectImages(timeUs, layout.regionId, arrayList)
        val treeMap = TreeMap<Any?, Any?>()
        layout.collectText(timeUs, false, layout.regionId, treeMap)
        layout.applyStyles(timeUs, globalStyles, regions, layout.regionId, treeMap)

        val result = ArrayList<Any?>()
        // Each pair is (region id, image id); images with no stored data are skipped, and the
        // stored text is Base64-decoded with default flags into a bitmap.
        for (item in arrayList) {
            val pair = item as Pair<*, *>
            val s = images[pair.second] as String? ?: continue
            val bs = Base64.decode(s, 0)
            val bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
            val region = regions[pair.first] as TtmlRegion
            // The image caption takes its placement from the region; the remaining arguments are
            // fixed defaults.
            val caption = Caption(
                null,
                null,
                null,
                bitmap,
                region.line,
                0,
                region.lineAnchor,
                region.position,
                0,
                Int.MIN_VALUE,
                -3.4028235E38f,
                region.width,
                region.height,
                false,
                -16777216,
                region.verticalType,
                0.0f,
                0
            )
            result.add(caption)
        }

        // Each region's text is cleaned in place on the builder it already owns, then given the
        // region's placement and text size before being built.
        for ((key, value) in treeMap.entries) {
            val region = regions[key] as TtmlRegion
            val captionText = value as CaptionText
            val charSequence = captionText.text
            val sb = charSequence as SpannableStringBuilder

            // Marker spans are removed with the text they cover before whitespace is tidied; a
            // marker inside one already removed went with its text.
            for (marker in sb.getSpans(0, sb.length, SpanMarker::class.java)) {
                val start = sb.getSpanStart(marker)
                if (start >= 0) sb.replace(start, sb.getSpanEnd(marker), "")
            }

            // Collapse runs of spaces into a single space
            var i = 0
            // Example: "a   b" has a space at i=1, end reaches 4, extra is 2, and deleting [1,3)
            // leaves "a b".
            while (i < sb.length) {
                if (sb[i] == ' ') {
                    var end = i + 1
                    while (end < sb.length && sb[end] == ' ') end++
                    val extra = end - (i + 1)
                    if (extra > 0) sb.delete(i, extra + i)
                }
                i++
            }

            // After collapsing, a single leading space is all that can remain, so one delete
            // suffices.
            if (sb.length > 0 && sb[0] == ' ') sb.delete(0, 1)

            i = 0
            // Spaces were already collapsed, so at most one space follows a newline and one
            // deletion per position is enough; the bound is re-read as the builder shrinks.
            while (i < sb.length - 1) {
                if (sb[i] == '\n' && sb[i + 1] == ' ') sb.delete(i + 1, i + 2)
                i++
            }

            if (sb.length > 0 && sb[sb.length - 1] == ' ') sb.delete(sb.length - 1, sb.length)

            i = 0
            while (i < sb.length - 1) {
                // After the deletion, i lands on the newline itself, which is then skipped.
                if (sb[i] == ' ' && sb[i + 1] == '\n') sb.delete(i, i + 1)
                i++
            }

            // Only one trailing newline is removed; earlier ones stay.
            if (sb.length > 0 && sb[sb.length - 1] == '\n') sb.delete(sb.length - 1, sb.length)

            captionText.line = region.line
            captionText.lineType = region.lineType
            captionText.lineAnchor = region.lineAnchor
            captionText.position = region.position
            captionText.size = region.width
            captionText.textSize = region.textSize
            captionText.textSizeType = region.textSizeType
            captionText.verticalType = region.verticalType
            result.add(captionText.build())
        }

        return result
    }

    /**
     * GCM uses the biometric wrapper when the key cipher is biometric and the storage
     * implementation variant 1 otherwise; any other mode must have an implementation and gets
     * variant 0, else an exception naming the mode is thrown.
     */
    @Throws(Exception::class)
    fun createCipher(
        context: Context,
        keyCipher: CipherProvider,
        cipher: Cipher,
        mode: BlockMode
    ): CipherWrapper {
        val options = owner as StorageOptions
        if (mode == BlockMode.AES_GCM_NoPadding) {
            return if (keyCipher is BiometricCipher) {
                BiometricCallback(context, cipher, options)
            } else {
                CipherStorageImpl(context, keyCipher, options, 1)
            }
        } else {
            if (mode.implementation == null) {
                throw Exception("No implementation available for algorithm: ${mode.name}")
            } else {
                return CipherStorageImpl(context, keyCipher, options, 0)
            }
        }
    }

    /**
     * Type 11 leaves `third` null, so the codec is created on first call and the same instance is
     * returned afterwards.
     */
    fun getMessageHandler(): MessageCodec {
        if (third == null) {
            third = ProxyApiCodec(this)
        }
        return third as ProxyApiCodec
    }

    @Throws(Exception::class)
    fun getCipherProvider(context: Context): CipherProvider {
        return (third as CipherAlgorithm).keyCipherFactory.create(context, owner as StorageOptions)
    }

    @Throws(Exception::class)
    fun createCipherStorage(context: Context, cipher: Cipher): CipherWrapper {
        val keyCipher = (third as CipherAlgorithm).keyCipherFactory.create(context, owner as StorageOptions)
        return createCipher(context, keyCipher, cipher, extra as BlockMode)
    }

    /**
     * Type 3 finishes a migration to custom cipher storage; any other type finishes a biometric
     * migration after authentication, using the authenticated cipher in `primary`.
     */
    override fun onSuccess(result: Any?) {
        when (type) {
            3 -> {
                val callback = extra as CompletionCallback
                val targetPrefs = secondary as SharedPreferences
                val legacyPrefs = primary as EncryptedPreferences
                val storage = owner as SecureStorage
                // Preferences switch to the target only after the data copy succeeds; on failure
                // storage stays on the legacy preferences, and the callback reports success either
                // way so the caller proceeds.
                try {
                    storage.migrateData(legacyPrefs, targetPrefs, storage.storageCipher)
                    storage.preferences = targetPrefs
                    Log.i(
                        "FlutterSecureStorage",
                        "Migration completed successfully. Now using custom cipher storage."
                    )
                    SecureStorage.finishMigration(third as PairHolder)
                    callback.onSuccess(null)
                } catch (e: Exception) {
                    Log.e(
                        "FlutterSecureStorage",
                        "Migration failed. Falling back to EncryptedSharedPreferences.",
                        e
                    )
                    storage.preferences = legacyPrefs
                    callback.onSuccess(null)
                }
            }

            else -> {
                val callback = extra as BiometricCallback
                val storage = owner as SecureStorage
                try {
                    Log.d(
                        "FlutterSecureStorage",
                        "Step 5/6: Initializing current biometric cipher..."
                    )
                    // The new cipher storage is assigned only after every entry in `secondary` is
                    // encrypted into `third`, so a failure part-way leaves the previous cipher in
                    // place and reports the error.
                    val storageCipher = storage.cipherFactory.createCipherStorage(storage.context, primary as Cipher)
                    Log.d(
                        "FlutterSecureStorage",
                        "Step 6/6: Encrypting all data with current biometric cipher..."
                    )
                    SecureStorage.encryptAll(secondary as HashMap<*, *>, third as SharedPreferences, storageCipher)
                    storage.storageCipher = storageCipher
                    Log.i(
                        "FlutterSecureStorage",
                        "Non-biometric\u2192Biometric migration completed! Data now requires biometric authentication."
                    )
                    callback.onSuccess(null)
                } catch (e: Exception) {
                    Log.e(
                        "FlutterSecureStorage",
                        "Failed to complete migration after authentication",
                        e
                    )
                    callback.onError(e)
                }
            }
        }
    }

    @Throws(Exception::class)
    fun getKeyProvider(context: Context): CipherProvider {
        return (primary as CipherAlgorithm).keyCipherFactory.create(context, owner as StorageOptions)
    }

    /**
     * Number of distinct event times from the timed-text constructor.
     */
    override fun getSize(): Int {
        return (secondary as LongArray).size
    }

    companion object {
        var counter: Int = 0

        @JvmStatic
        suspend fun collectFlow(task: MultiTask) {
            val channel = task.extra as Channel<Any?>
            val buffer = task.owner as ArrayDeque<Any?>
            try {
                while (true) {
                    buffer.addLast(channel.receive())
                    while (!buffer.isEmpty()) {
                        var received = channel.tryReceive()
                        while (received.isSuccess) {
                            buffer.addLast(received.getOrThrow())
                            received = channel.tryReceive()
                        }
                        // If a pass consumed nothing, the loop goes back to waiting for new
                        // elements instead of spinning on the same buffer; otherwise it drains and
                        // processes again until the buffer is empty.
                        val sizeBefore = buffer.size
                        (task.secondary as BatchProcessor).process(buffer)
                        // Wait for new elements when the processor consumed nothing
                        if (sizeBefore == buffer.size) break
                    }
                }
            } catch (th: Throwable) {
                // Any failure, including cancellation, closes the channel and flushes leftovers
                // through handleError before being rethrown to the caller.
                task.handleError(th)
                throw th
            }
        }

        @JvmStatic
        fun logError(e: Throwable) {
            Log.e(
                "WebChromeClientImpl",
                "${e.javaClass.simpleName}, Message: ${e.message}, Stacktrace: ${
                    Log.getStackTraceString(
                        e
                    )
                }"
            )
        }
    }

    @Throws(Exception::class)
    fun createLegacyStorage(context: Context, cipher: Cipher): CipherWrapper {
        val keyCipher = (primary as CipherAlgorithm).keyCipherFactory.create(context, owner as StorageOptions)
        return createCipher(context, keyCipher, cipher, secondary as BlockMode)
    }

    /**
     * Closes the channel with the error; close succeeds only for the first caller, so leftovers
     * are flushed at most once.
     */
    fun handleError(e: Throwable) {
        val buffer = owner as ArrayDeque<Any?>
        val channel = extra as Channel<Any?>
        if (channel.close(e)) {
            var msg = channel.tryReceive()
            while (msg.isSuccess) {
                buffer.addLast(msg.getOrThrow())
                msg = channel.tryReceive()
            }
            if (!buffer.isEmpty()) {
                (primary as (List<Any?>) -> Any?).invoke(buffer.toList())
                buffer.clear()
            }
        }
    }

    /**
     * True when either the algorithm or the block mode differs between the current and requested
     * pairs.
     */
    fun isCipherChanged(): Boolean {
        return (primary as CipherAlgorithm) != (third as CipherAlgorithm) || (secondary as BlockMode) != (extra as BlockMode)
    }

    /**
     * Uses the activity's UI-thread runner when the stored context is an Activity, otherwise posts
     * to the main looper.
     */
    fun runOnMainThread(runnable: Runnable) {
        val context = extra as Context
        if (context is Activity) {
            context.runOnUiThread(runnable)
        } else {
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }

    /**
     * Persists the requested pair, not the current one; the constructor applies the edit itself,
     * other callers must commit it.
     */
    fun saveAlgorithms(editor: SharedPreferences.Editor) {
        editor.putString("FlutterSecureSAlgorithmKey", (third as CipherAlgorithm).name)
        editor.putString("FlutterSecureSAlgorithmStorage", (extra as BlockMode).name)
    }

    /**
     * The channel is unbounded, so trySend fails only once it is closed; the returned flag tells
     * whether the item was queued.
     */
    fun hasItem(item: FlowItem): Boolean {
        val result = (extra as Channel<Any?>).trySend(item)
        return result.isSuccess
    }
}
