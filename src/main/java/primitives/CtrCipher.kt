package primitives

import com.google.crypto.tink.subtle.AesCtrJceCipher
import com.google.crypto.tink.subtle.IndCpaCipher

/** AES-CTR with a random IV of [ivSize] bytes put before the ciphertext. */
class CtrCipher(key: ByteArray, ivSize: Int) : IndCpaCipher by AesCtrJceCipher(key, ivSize)
