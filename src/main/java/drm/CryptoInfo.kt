package drm

import android.media.MediaCodec

/** How a sample is encrypted, as the platform codec takes it. */
class CryptoInfo(@JvmField val platformInfo: MediaCodec.CryptoInfo)
