package aeadkeys

import binary.ByteSequence
import keys.Key

/** An AES-CTR key with an HMAC key, for encrypt-then-MAC. */
class CtrHmacKey(
    @JvmField val params: CtrHmacParams,
    @JvmField val aesKey: SecretBytes,
    @JvmField val hmacKey: SecretBytes,
    @JvmField val outputPrefix: ByteSequence
) : Key()

/**
 * The HMAC over hmacKey uses hashType; ivSize and tagSize size the IV and tag.
 */
class CtrHmacParams(@JvmField val ivSize: Int, @JvmField val hashType: HashType, @JvmField val tagSize: Int)

// Each name completes an "HMAC" algorithm name.
enum class HashType { SHA1, SHA224, SHA256, SHA384, SHA512 }
