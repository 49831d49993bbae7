package callbacks

import android.content.Context
import ciphers.CipherProvider
import ciphers.CipherStorageImpl
import ciphers.CipherWrapper
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import securestorage.ResultCallback
import securestorage.StorageOptions

/**
 * The storage cipher of biometric storage, and the callback of the biometric migration (the caller
 * overrides onSuccess and onError). The Cipher the biometric prompt unlocked serves one operation
 * only, so it seals the AES data key, and the values are encrypted with that key in GCM.
 */
open class BiometricCallback(context: Context, cipher: Cipher, options: StorageOptions) :
    CipherWrapper by CipherStorageImpl(context, Sealer(cipher), options, 1), ResultCallback {
    override fun onSuccess(result: Any?) {}

    override fun onError(e: Exception) {}

    // The sealed key is the cipher's IV, then the encrypted key; unsealing needs a cipher unlocked
    // for decryption with that IV.
    private class Sealer(private val cipher: Cipher) : CipherProvider {
        override val alias = "Biometric"

        /**
         * The IV comes first so unwrap can find it; unwrap takes it to be 12 bytes.
         */
        override fun wrap(key: Key) = cipher.iv + cipher.doFinal(key.encoded)

        /**
         * Skips the first 12 bytes, the IV written by wrap. The cipher must already be initialized
         * for decryption with that IV.
         */
        override fun unwrap(wrapped: ByteArray): Key = SecretKeySpec(cipher.doFinal(wrapped, 12, wrapped.size - 12), "AES")
    }
}
