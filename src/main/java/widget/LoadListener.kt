package widget

import java.io.IOException
import loader.LoadErrorAction
import loader.Loadable

/** Told about the loads of a loader. */
interface LoadListener {
    /**
     * [retryCount] counts the earlier attempts at this same load.
     */
    fun onLoadStarted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, retryCount: Int)

    fun onLoadCompleted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long)

    /** The load was cancelled; [released] when the loader itself is released. */
    fun onLoadCanceled(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean)

    /** [errorCount] counts this load's errors, from 1; the answer says whether to retry. */
    fun onLoadError(
        loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int,
    ): LoadErrorAction
}
