package tracks

import shared.TrackArray

/** The track groups of a period, prepared by [prepare] the first time the set is readied. */
class TrackSet(private val prepare: () -> TrackArray) {
    private var prepared: TrackArray? = null

    fun ensureReady() {
        // prepare runs once and its first result is kept; if it throws, the next call tries again.
        if (prepared == null) prepared = prepare()
    }

    // The groups exist only once the set is ready.
    val groups: TrackArray
        get() = checkNotNull(prepared) { "track set not ready" }
}
