package codec

import channel.StandardMethodCodec

/** The video player's pigeon event codec: standard values, with the plug-in's kind 27. */
class PigeonCodec private constructor() : StandardMethodCodec(27) {
    companion object {
        @JvmField
        val INSTANCE = PigeonCodec()
    }
}
