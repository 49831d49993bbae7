package dash

import manifest.SegmentUri

/** The segment index of a representation. */
interface SegmentIndex {
    fun getFirstIndex(): Long

    fun getCount(durationUs: Long): Long

    fun getAvailableCount(value: Long, durationUs: Long): Long

    fun getTimeAt(value: Long): Long

    fun clampPosition(segmentNum: Long, periodDurationUs: Long): Long

    fun getBufferedDuration(timeUs: Long, periodDurationUs: Long): Long

    fun getTimeUnset(periodDurationUs: Long, nowUnixTimeUs: Long): Long

    fun getSegmentUri(positionUs: Long): SegmentUri

    fun getFirstAvailableIndex(value: Long, durationUs: Long): Long

    fun isSeekable(): Boolean
}
