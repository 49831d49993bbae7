package callbacks

import android.content.Context
import ciphers.CipherWrapper
import javax.crypto.Cipher
import securestorage.ResultCallback
import securestorage.StorageOptions

/**
 * The storage cipher of biometric storage: encrypts with the Cipher the biometric prompt unlocked,
 * prefixed by its IV. It is also the callback of the biometric migration; the caller overrides
 * onSuccess and onError to hear how it ended.
 */
open class BiometricCallback(context: Context, private val cipher: Cipher, options: StorageOptions) :
    CipherWrapper, ResultCallback {
    override fun encrypt(input: ByteArray): ByteArray = cipher.iv + cipher.doFinal(input)

    override fun onSuccess(result: Any?) {}

    override fun onError(e: Exception) {}
}
