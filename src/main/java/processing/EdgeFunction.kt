package processing

import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import surfaces.OutputSpec

/**
 * Turns an edge's surface into the dual output, which is this object once [surface] is known, with
 * its [format] and the two input specs.
 */
class EdgeFunction(
    edge: OutputEdge,
    provider: OutputEdge.Provider,
    val format: Int,
    val primary: OutputSpec,
    val secondary: OutputSpec
) : AsyncFunction<Any?, Any?> {
    var surface: Any? = null

    /**
     * The surface is stored before returning, so whoever gets the future's value sees it set.
     */
    override fun apply(input: Any?): ListenableFuture<Any?> {
        surface = input
        return Futures.immediateFuture(this)
    }
}
