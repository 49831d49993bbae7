package securestorage

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import app.tasks.MultiTask
import ciphers.CipherWrapper
import holders.PairHolder

/**
 * The storage core: values live Base64-encoded and encrypted with [storageCipher] in [preferences];
 * [cipherFactory] is the role-6 MultiTask choosing the ciphers.
 */
class SecureStorage(
    val context: Context,
    var preferences: SharedPreferences,
    var storageCipher: CipherWrapper,
    val cipherFactory: MultiTask
) {
    /** Copies every value of [from] into [to], encrypted with [cipher]. */
    @Throws(Exception::class)
    fun migrateData(from: SharedPreferences, to: SharedPreferences, cipher: CipherWrapper) = encryptAll(from.all, to, cipher)

    companion object {
        /** Once the values have moved, the legacy data and its key set (the pair) are emptied. */
        @JvmStatic
        fun finishMigration(legacy: PairHolder) {
            // Halves that are not SharedPreferences are skipped, and each clear is written
            // asynchronously.
            for (p in listOf(legacy.first, legacy.second)) (p as? SharedPreferences)?.edit()?.clear()?.apply()
        }

        @JvmStatic
        @Throws(Exception::class)
        fun encryptAll(values: Map<*, *>, prefs: SharedPreferences, cipher: CipherWrapper) {
            val edit = prefs.edit()
            for ((k, v) in values) {
                // Keys must be Strings. Every value is stored as its toString text, so types are
                // lost: an Int 5 comes back as "5".
                edit.putString(k as String, Base64.encodeToString(cipher.encrypt(v.toString().toByteArray()), 0))
            }
            // There is one apply after the loop, so a failing encrypt writes nothing from this
            // batch.
            edit.apply()
        }
    }
}
