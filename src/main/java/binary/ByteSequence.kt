package binary

/** An immutable sequence of bytes. */
class ByteSequence(bytes: ByteArray) {
    /**
     * Copied on the way in and on the way out, so no caller's array can change it.
     */
    private val bytes = bytes.clone()

    fun toBytes(): ByteArray = bytes.clone()
}
