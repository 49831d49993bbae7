package ciphers

import java.security.Key

/** The key cipher: wraps the storage's AES key for saving and unwraps it again. */
interface CipherProvider {
    fun wrap(key: Key): ByteArray

    fun unwrap(wrapped: ByteArray): Key
}
