package ciphers

import android.content.Context
import android.util.Base64
import java.security.Key
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import securestorage.StorageOptions

/**
 * The storage cipher: AES in the block mode of [role] (0 CBC, 1 GCM), output prefixed by its
 * random IV. The AES key is kept wrapped by [keyCipher] in the app's preferences, under the mode and
 * the key cipher's alias, made on first use.
 */
class CipherStorageImpl(context: Context, private val keyCipher: CipherProvider, options: StorageOptions, role: Int) :
    CipherWrapper {
    private val mode = BlockMode.entries[role]
    private val key: Key by lazy {
        val prefs = context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE)
        val name = "AESKey" + mode.name + keyCipher.alias
        val saved = prefs.getString(name, null)
        if (saved != null) keyCipher.unwrap(Base64.decode(saved, 0))
        else KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
            prefs.edit().putString(name, Base64.encodeToString(keyCipher.wrap(it), 0)).apply()
        }
    }

    override fun encrypt(input: ByteArray): ByteArray {
        val gcm = mode == BlockMode.AES_GCM_NoPadding
        val iv = ByteArray(if (gcm) 12 else 16).also { SecureRandom().nextBytes(it) }
        val c = Cipher.getInstance(mode.transformation)
        c.init(Cipher.ENCRYPT_MODE, key, if (gcm) GCMParameterSpec(128, iv) else IvParameterSpec(iv))
        return iv + c.doFinal(input)
    }
}
