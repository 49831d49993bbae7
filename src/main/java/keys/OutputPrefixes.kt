package keys

import binary.ByteSequence
import java.nio.ByteBuffer

/** Ciphertext prefixes: a start byte and the key id, big-endian. */
object OutputPrefixes {
    val EMPTY = ByteSequence(ByteArray(0))

    fun tinkPrefix(id: Int?) = prefix(1, id)

    fun legacyPrefix(id: Int?) = prefix(0, id)

    /**
     * Start byte, then the id big-endian: start 1 with id 258 gives 01 00 00 01 02. A null id
     * throws.
     */
    private fun prefix(start: Byte, id: Int?) = ByteSequence(ByteBuffer.allocate(5).put(start).putInt(id!!).array())
}
