package cameraconfig

/** A read-only map of options, each kept with the priority it was set at. */
interface CameraConfig {
    fun listOptions(): Iterable<Option>

    fun getOptionPriority(option: Option): Int

    /**
     * Meant for listed options only. retrieve checks membership first, so a stored null wins over
     * the default.
     */
    fun retrieveOption(option: Option): Any?

    /** The option's value, or [default] when it is not set. */
    fun retrieve(option: Option, default: Any?): Any? =
        if (listOptions().contains(option)) retrieveOption(option) else default

    /** An option is known by its id. */
    data class Option(val id: String)
}
