package unpackers

import core.ImageCaptureSettings
import graph.ConfigBuilder

/** Fills a capture-config builder from a use case's settings. */
fun interface ConfigUnpacker {
    /**
     * The builder is filled in place and nothing is returned.
     */
    fun unpack(settings: ImageCaptureSettings, builder: ConfigBuilder)
}
