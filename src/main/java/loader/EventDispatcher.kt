/*
 * Receives the events of a load's life: its start, and then its completion, cancellation or error,
 * each with the load's info and data type.
 */
package loader

import java.io.IOException
import shared.LoadEventInfo

/** Takes a source's load events. */
interface EventDispatcher {
    fun loadStarted(
        info: LoadEventInfo, dataType: Int, trackType: Int, format: Any?, selectionReason: Int,
        selectionData: Any?, startTimeUs: Long, endTimeUs: Long, retryCount: Int,
    )

    fun loadCompleted(info: LoadEventInfo, dataType: Int)

    fun loadCanceled(info: LoadEventInfo, dataType: Int)

    fun loadError(info: LoadEventInfo, dataType: Int, error: IOException, wasCanceled: Boolean)
}
