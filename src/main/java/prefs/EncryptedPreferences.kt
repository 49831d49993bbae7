package prefs

import android.content.SharedPreferences
import android.util.Base64
import com.google.crypto.tink.Aead

/**
 * Preferences whose string values are kept encrypted with [aead] in [backing] (Base64, the key as
 * associated data); other value types are kept as they are.
 */
class EncryptedPreferences(private val backing: SharedPreferences, private val aead: Aead) :
    SharedPreferences by backing {
    /**
     * The key is the associated data, so a value copied under another key fails to decrypt.
     */
    private fun decrypt(key: String, value: String) =
        String(aead.decrypt(Base64.decode(value, 0), key.toByteArray()), Charsets.UTF_8)

    /**
     * A single string that fails to decrypt makes the whole call throw.
     */
    override fun getAll(): Map<String, *> = backing.all.mapValues { (k, v) -> if (v is String) decrypt(k, v) else v }

    /**
     * A stored null gives defValue; defValue itself is never decrypted.
     */
    override fun getString(key: String, defValue: String?): String? =
        backing.getString(key, null)?.let { decrypt(key, it) } ?: defValue

    override fun edit(): SharedPreferences.Editor {
        val editor = backing.edit()
        return object : SharedPreferences.Editor by editor {
            override fun putString(key: String, value: String?) = apply {
                // A null value passes through as null, which SharedPreferences treats as removing
                // the key.
                editor.putString(key, value?.let { Base64.encodeToString(aead.encrypt(it.toByteArray(), key.toByteArray()), 0) })
            }
        }
    }
}
