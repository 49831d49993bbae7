package aeadkeys

import binary.ByteSequence
import threading.ThreadChecker

class GcmKey(
    @JvmField val params: IvTagParams,
    @JvmField val keyBytes: SecretBytes,
    @JvmField val outputPrefix: ByteSequence
) : ThreadChecker()
