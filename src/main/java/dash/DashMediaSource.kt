package dash

import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import java.io.IOException
import java.net.URL
import java.time.DateTimeException
import loader.ErrorPolicy
import loader.EventDispatcher
import loader.LoadableImpl
import loader.Parser
import manifest.Manifest
import shared.LoadEventInfo

/**
 * The state of a DASH source across manifest loads. [refreshRunnable] reloads the manifest on
 * [handler]; [sourceListener] gets each processed manifest.
 */
class DashMediaSource(
    var manifestUri: Uri?,
    val handler: Handler,
    val errorPolicy: ErrorPolicy,
    val eventDispatcher: EventDispatcher,
    val refreshRunnable: Runnable,
    private val sourceListener: (Manifest) -> Unit,
) {
    var manifest: Manifest? = null

    /** Manifests published up to this time are stale: a period they list has already expired. */
    var expiredManifestPublishTimeUs = TIME_UNSET
    var staleManifestReloadAttempt = 0
    var manifestFatalError: IOException? = null
    var manifestLoadPending = false
    var manifestLoadStartMs = 0L
    var manifestLoadEndMs = 0L
    var firstPeriodId = 0
    val manifestUriLock = Any()

    /** The server's UTC time minus the device's elapsed realtime, once known. */
    var elapsedRealtimeOffsetMs = TIME_UNSET

    /** Hands the manifest on; a dynamic one is reloaded 5 s later when [scheduleRefresh]. */
    fun processManifest(scheduleRefresh: Boolean) {
        val current = manifest!!
        sourceListener(current)
        if (scheduleRefresh && current.dynamic) handler.postDelayed(refreshRunnable, 5000)
    }

    /** Without the server's clock, the manifest is processed on the device's own. */
    fun onUtcTimingError(error: IOException) {
        android.util.Log.e("DashMediaSource", "Failed to resolve time offset.", error)
        processManifest(true)
    }

    /** Reads the server's time with [parser] from the URL in the timing's value, on the calling thread. */
    fun resolveUtcTimingHttp(timing: Manifest.UtcTiming, parser: Parser) {
        try {
            val timeMs = URL(timing.value).openStream().use(parser::parse)
            onUtcTimeResolved(timeMs - SystemClock.elapsedRealtime())
        } catch (e: IOException) {
            onUtcTimingError(e)
        }
    }

    /** Takes the network time the device keeps in sync over NTP. */
    fun loadNtpTimeOffset() {
        try {
            onUtcTimeResolved(SystemClock.currentNetworkTimeClock().millis() - SystemClock.elapsedRealtime())
        } catch (e: DateTimeException) {
            onUtcTimingError(IOException(e))
        }
    }

    private fun onUtcTimeResolved(offsetMs: Long) {
        elapsedRealtimeOffsetMs = offsetMs
        processManifest(true)
    }

    /** A cancelled manifest load is only reported. */
    fun handleLoadCanceled(loadable: LoadableImpl, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        val source = loadable.dataSource
        val info = LoadEventInfo(
            loadable.dataSpec, source.lastUri, source.responseHeaders, elapsedRealtimeMs, loadDurationMs, source.bytesRead,
        )
        eventDispatcher.loadCanceled(info, loadable.type)
    }

    private companion object {
        const val TIME_UNSET = -9223372036854775807L
    }
}
