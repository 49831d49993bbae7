package dualoutput

/** The surface processor that receives each linked dual output. */
fun interface OutputSettings {
    fun onOutputSurface(output: Any?)
}
