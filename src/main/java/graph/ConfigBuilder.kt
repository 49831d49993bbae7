package graph

/** Collects the options of a capture config; build gives a copy of them. */
class ConfigBuilder {
    val options = HashMap<Any?, Any?>()

    fun build(): Any = HashMap(options)
}
