package graph

/** Processes a batch, removing from [buffer] what it handled. */
fun interface BatchProcessor {
    fun process(buffer: MutableList<Any?>)
}
