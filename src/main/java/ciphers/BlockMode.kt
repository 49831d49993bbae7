package ciphers

import java.security.GeneralSecurityException
import javax.crypto.Cipher

/** The data-cipher algorithms; the order gives CipherStorageImpl's roles (0 CBC, 1 GCM). */
enum class BlockMode(val minSdk: Int, val transformation: String) {
    /**
     * In JCA naming, PKCS5Padding is the name that gives PKCS7 padding for AES.
     */
    AES_CBC_PKCS7Padding(1, "AES/CBC/PKCS5Padding"),
    AES_GCM_NoPadding(23, "AES/GCM/NoPadding");

    /** The platform's Cipher for this mode, or null when no security provider offers it. */
    val implementation: Any?
        get() = try {
            // Creates a new Cipher on every read of implementation.
            Cipher.getInstance(transformation)
        } catch (e: GeneralSecurityException) {
            null
        }
}
