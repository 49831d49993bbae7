package shared

import media.Track

/** The track groups of a period, in order. */
class TrackArray(tracks: Array<Track?>) {
    /**
     * A fixed-size view backed by the array, so later writes to it show here.
     */
    @JvmField
    val items: List<Track?> = tracks.asList()

    val trackCount: Int
        get() = items.size

    fun getTrack(index: Int): Track? = items[index]
}
