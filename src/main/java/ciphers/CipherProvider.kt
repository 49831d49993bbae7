package ciphers

import java.security.Key

/** The key cipher: wraps the storage's AES key for saving and unwraps it again. */
interface CipherProvider {
    // Names the data keys it wraps, as a key wrapped by one key cipher can't be unwrapped by another.
    val alias: String

    fun wrap(key: Key): ByteArray

    fun unwrap(wrapped: ByteArray): Key
}
