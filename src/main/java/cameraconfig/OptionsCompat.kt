package cameraconfig

import cameraconfig.CameraConfig.Option

/** Options with their priorities; this class never changes them. */
open class OptionsCompat internal constructor(
    @JvmField internal val options: Map<Option, Pair<Int, Any?>>,
) : CameraConfig {
    override fun listOptions(): Iterable<Option> = options.keys

    /**
     * getValue throws NoSuchElementException for an option that was never set.
     */
    override fun getOptionPriority(option: Option): Int = options.getValue(option).first

    override fun retrieveOption(option: Option): Any? = options.getValue(option).second

    companion object {
        /** A copy that later changes to [bundle] don't reach. */
        @JvmStatic
        fun from(bundle: OptionsBundle) = OptionsCompat(LinkedHashMap(bundle.options))
    }
}
