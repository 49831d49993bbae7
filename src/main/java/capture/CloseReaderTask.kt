package capture

import surfaces.ReaderWrapper

/** Run once a surface has terminated: closes its reader (none for the postview, role 1). */
class CloseReaderTask(private val reader: ReaderWrapper?, role: Int) : Runnable {
    override fun run() {
        // With a null reader this does nothing, as for the postview.
        reader?.close()
    }
}
