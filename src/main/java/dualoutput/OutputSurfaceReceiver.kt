package dualoutput

/** The surface processor that receives each linked dual output. */
fun interface OutputSurfaceReceiver {
    fun onOutputSurface(output: Any?)
}
