package dash

import manifest.SegmentUri

/** The segment index of a representation. */
interface DashSink {
    fun getFirstIndex(): Long

    fun getCount(durationUs: Long): Long

    fun getAvailableCount(value: Long, durationUs: Long): Long

    fun getTimeAt(value: Long): Long

    fun clampPosition(j: Long, j4: Long): Long

    fun getBufferedDuration(j: Long, j4: Long): Long

    fun getTimeUnset(j: Long, j4: Long): Long

    fun getManifest(positionUs: Long): SegmentUri

    fun getFirstAvailableIndex(value: Long, durationUs: Long): Long

    fun isSeekable(): Boolean
}
