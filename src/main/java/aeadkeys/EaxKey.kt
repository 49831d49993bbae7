package aeadkeys

import binary.ByteSequence
import keys.Key

/**
 * An EAX key, with its IV and tag sizes and its output prefix.
 */
class EaxKey(
    @JvmField val params: IvTagParams,
    @JvmField val keyBytes: SecretBytes,
    @JvmField val outputPrefix: ByteSequence
) : Key()

/** IV and tag sizes in bytes. */
class IvTagParams(@JvmField val ivSize: Int, @JvmField val tagSize: Int)
