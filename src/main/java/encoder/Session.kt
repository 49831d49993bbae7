package encoder

import java.util.concurrent.Executor

/** The encoder an input buffer belongs to. */
interface Session {
    /** Error [code] 0 is unknown, 1 a codec error. */
    fun reportError(code: Int, message: String?, error: Throwable)

    val timebase: Timebase

    /** The encoder's thread. */
    val executor: Executor
}
