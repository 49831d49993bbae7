/*
 * Key for the GCM primitive: IV and tag sizes, key material and output prefix.
 */
package aeadkeys

import binary.ByteSequence
import keys.Key

class GcmKey(
    @JvmField val params: IvTagParams,
    @JvmField val keyBytes: SecretBytes,
    @JvmField val outputPrefix: ByteSequence
) : Key()
