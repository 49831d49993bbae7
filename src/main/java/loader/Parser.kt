package loader

import java.io.InputStream

/** Reads a time, in ms since the epoch, from a loaded response. */
fun interface Parser {
    /**
     * TaggedHandler reads only the response's first line.
     */
    fun parse(input: InputStream): Long
}
