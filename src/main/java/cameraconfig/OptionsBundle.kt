package cameraconfig

import cameraconfig.CameraConfig.Option

/** Options that can still be set; the last value set for an option wins, with its priority. */
class OptionsBundle private constructor(
    private val values: LinkedHashMap<Option, Pair<Int, Any?>>,
) : OptionsCompat(values) {
    fun insertOption(option: Option, priority: Int, value: Any?) {
        // Replaces both value and priority; the option keeps its first insertion position.
        values[option] = priority to value
    }

    companion object {
        @JvmStatic
        fun create() = OptionsBundle(LinkedHashMap())
    }
}
