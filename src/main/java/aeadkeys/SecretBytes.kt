package aeadkeys

import binary.ByteSequence

/** Key material. */
class SecretBytes(@JvmField val bytes: ByteSequence)
