package loader

import shared.MediaPeriod

/**
 * SourceCallback extends this; source is the period that asks to load.
 */
interface SequenceLoader {
    /** [source] wants to load more. */
    fun onContinueLoading(source: MediaPeriod)
}
