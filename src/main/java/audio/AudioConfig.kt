package audio

/** The settings of an audio capture. */
class AudioConfig(
    val audioSource: Int,
    val captureSampleRate: Int,
    val encodeSampleRate: Int,
    val channelCount: Int,
    val audioFormat: Int
)
