package text

/** A subtitle: its event times and the cues shown at a time. */
interface Subtitle {
    fun findIndex(timeUs: Long): Int

    fun getTimestamp(index: Int): Long

    fun getSize(): Int

    fun buildOverlays(timeUs: Long): List<Any?>
}
