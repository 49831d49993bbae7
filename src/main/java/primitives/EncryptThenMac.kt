package primitives

import aead.AeadPrimitive
import com.google.crypto.tink.Aead
import com.google.crypto.tink.aead.internal.LegacyFullAead
import com.google.crypto.tink.subtle.EncryptThenAuthenticate
import com.google.crypto.tink.util.Bytes

/** Encrypts, then MACs the IV and ciphertext; output is prefix, IV, ciphertext and tag. */
class EncryptThenMac(cipher: CtrCipher, mac: TruncatedMac, tagSize: Int, outputPrefix: ByteArray) :
    AeadPrimitive,
    Aead by LegacyFullAead.create(EncryptThenAuthenticate(cipher, mac, tagSize), Bytes.copyFrom(outputPrefix))
