package ciphers

import android.content.Context
import securestorage.StorageOptions

/** The key-wrapping algorithms, each with the SDK it needs and the factory of its key cipher. */
enum class CipherAlgorithm(val minSdk: Int, val keyCipherFactory: Factory) {
    RSA_ECB_PKCS1Padding(1, Factory { _, _ -> KeyStoreCipher(true, false) }),
    AES_GCM_NoPadding(23, Factory { _, options -> if (options.biometric) BiometricCipher() else KeyStoreCipher(false, false) });

    fun interface Factory {
        @Throws(Exception::class)
        fun create(context: Context, options: StorageOptions): CipherProvider
    }
}
