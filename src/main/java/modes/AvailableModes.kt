package modes

/** The modes a camera reports for one 3A control. */
class AvailableModes(private val modes: IntArray) {
    /**
     * Scans the reported modes linearly; an empty array contains no mode.
     */
    fun contains(mode: Int) = mode in modes
}
