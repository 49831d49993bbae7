package ciphers

/** The storage (data) cipher. */
fun interface CipherWrapper {
    fun encrypt(input: ByteArray): ByteArray
}
