/*
 * Declares the input side of a media codec: parameters, plain or encrypted input buffers, and
 * flush, start, shutdown and reset.
 */
package widget

import android.os.Bundle
import drm.CryptoInfo

/** Feeds input buffers to a media codec. */
interface Decoder {
    fun setParameters(bundle: Bundle)

    fun queueInputBuffer(index: Int, size: Int, presentationTimeUs: Long, flags: Int)

    fun queueSecureInputBuffer(index: Int, info: CryptoInfo, presentationTimeUs: Long, flags: Int)

    fun flush()

    fun start()

    fun shutdown()

    fun reset()
}
