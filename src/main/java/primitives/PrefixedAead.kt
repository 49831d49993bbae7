package primitives

import aead.AeadPrimitive
import binary.ByteSequence
import com.google.crypto.tink.Aead
import com.google.crypto.tink.aead.internal.LegacyFullAead
import com.google.crypto.tink.subtle.AesGcmJce
import com.google.crypto.tink.util.Bytes

/** An AEAD whose ciphertexts start with a prefix; decrypting checks and strips it. */
class PrefixedAead private constructor(aead: Aead) : AeadPrimitive, Aead by aead {
    /**
     * The prefix is copied, so changing the array afterwards leaves ciphertexts unchanged.
     */
    constructor(raw: AeadPrimitive, prefix: ByteArray) : this(LegacyFullAead.create(raw, Bytes.copyFrom(prefix)))

    // AES-GCM with a 12-byte IV and a 16-byte tag.
    constructor(key: ByteArray, prefix: ByteSequence) : this(LegacyFullAead.create(AesGcmJce(key), Bytes.copyFrom(prefix.toBytes())))
}
