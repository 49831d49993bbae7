package primitives

import aead.AeadPrimitive
import com.google.crypto.tink.Aead
import com.google.crypto.tink.aead.internal.LegacyFullAead
import com.google.crypto.tink.subtle.AesEaxJce
import com.google.crypto.tink.util.Bytes

/** AES-EAX with a 16-byte tag, its ciphertexts put after [outputPrefix]. */
class EaxCipher(ivSize: Int, key: ByteArray, outputPrefix: ByteArray) :
    AeadPrimitive,
    Aead by LegacyFullAead.create(AesEaxJce(key, ivSize), Bytes.copyFrom(outputPrefix)) {
    /**
     * A compile-time constant, readable from Java as a static field.
     */
    companion object {
        // The FipsSupport code of an algorithm that is not FIPS-approved.
        const val fipsLevel = 1
    }
}
