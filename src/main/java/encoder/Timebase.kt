package encoder

/** The clock of the encoder's presentation times. */
fun interface Timebase {
    fun now(): Long
}
